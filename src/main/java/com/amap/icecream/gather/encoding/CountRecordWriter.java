/*
 * Writes a 3-slot record: writeRecord passes 3 to w.f, sets long slot 1, then long slot 0, then
 * int slot 2 through w.c, and returns end(w). The int-array builder is not called by writeRecord,
 * so a caller uses it separately.
 */
package com.amap.icecream.gather.encoding;

final public class CountRecordWriter extends com.a.a.b {

    public static int writeRecord(com.a.a.a w, long v0, long v1, int v2) {
        w.f(3);
        putLong1(w, v1);
        putLong0(w, v0);
        putInt2(w, v2);
        return end(w);
    }

    public static void putLong0(com.a.a.a w, long v) {
        w.a(0, v, 0L);
    }

    public static void putLong1(com.a.a.a w, long v) {
        w.a(1, v, 0L);
    }

    public static void putInt2(com.a.a.a w, int v) {
        w.c(2, v, 0);
    }

    // Vector elements are written back to front.
    public static int createIntVector0(com.a.a.a w, int[] vector) {
        // Same reverse loop as the other builders: {1, 2} gives w.e(2), then w.e(1). An empty
        // array writes no elements, and a null array throws NullPointerException.
        w.a(4, vector.length, 4);
        for (int i = vector.length - 1; i >= 0; i--) w.e(vector[i]);
        return w.b();
    }

    public static int end(com.a.a.a w) {
        return w.e();
    }
}
