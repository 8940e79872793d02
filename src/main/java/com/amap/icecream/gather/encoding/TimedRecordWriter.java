/*
 * Writes a 3-slot record with the same layout as CountRecordWriter: writeRecord passes 3 to w.f,
 * sets long 1, long 0 and int 2 through w.c, and returns end(w). Unlike CountRecordWriter, it has
 * no array builder.
 */
package com.amap.icecream.gather.encoding;

final public class TimedRecordWriter extends com.a.a.b {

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

    public static int end(com.a.a.a w) {
        return w.e();
    }
}
