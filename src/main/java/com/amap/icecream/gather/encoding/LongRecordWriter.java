/*
 * Writes a 7-slot record: writeRecord passes 7 to w.f, sets long slots 4 and 0, then int slots 6,
 * 5, 3, 2 and 1, and returns end(w). Int slots 2, 5 and 6 go to w.c, while 1 and 3 go to w.b. Long
 * slot 4 is set before slot 0, so the grouping is by type rather than by slot number.
 */
package com.amap.icecream.gather.encoding;

final public class LongRecordWriter extends com.a.a.b {

    public static int writeRecord(com.a.a.a w, long v0, int v1, int v2, int v3, long v4, int v5, int v6) {
        w.f(7);
        putLong4(w, v4);
        putLong0(w, v0);
        putInt6(w, v6);
        putInt5(w, v5);
        putInt3(w, v3);
        putInt2(w, v2);
        putInt1(w, v1);
        return end(w);
    }

    public static void putLong0(com.a.a.a w, long v) {
        w.a(0, v, 0L);
    }

    public static void putInt1(com.a.a.a w, int v) {
        w.b(1, v, 0);
    }

    /**
     * Of the int slots, 2, 5 and 6 use w.c.
     */
    public static void putInt2(com.a.a.a w, int v) {
        w.c(2, v, 0);
    }

    public static void putInt3(com.a.a.a w, int v) {
        w.b(3, v, 0);
    }

    public static void putLong4(com.a.a.a w, long v) {
        w.a(4, v, 0L);
    }

    public static void putInt5(com.a.a.a w, int v) {
        w.c(5, v, 0);
    }

    public static void putInt6(com.a.a.a w, int v) {
        w.c(6, v, 0);
    }

    public static int end(com.a.a.a w) {
        return w.e();
    }
}
