/*
 * Holds the setters for a 6-slot record and one int-array builder, with no writeRecord. A caller
 * runs startTable(w), then the setters it needs, then end(w). Slots 0 and 1 are longs through w.a,
 * slots 2 and 3 are ints through w.c, slot 4 is a byte through w.a, and slot 5 is an int through
 * w.b.
 */
package com.amap.icecream.gather.encoding;

final public class VectorRecordWriter extends com.a.a.b {

    /**
     * 6 matches slots 0 to 5 below.
     */
    public static void startTable(com.a.a.a w) {
        w.f(6);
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

    public static void putInt3(com.a.a.a w, int v) {
        w.c(3, v, 0);
    }

    // Vector elements are written back to front.
    public static int createIntVector0(com.a.a.a w, int[] vector) {
        // Same reverse loop as the other builders: {4, 5, 6} gives w.e(6), w.e(5), w.e(4), and
        // then the int from w.b() is returned.
        w.a(4, vector.length, 4);
        for (int i = vector.length - 1; i >= 0; i--) w.e(vector[i]);
        return w.b();
    }

    public static void putByte4(com.a.a.a w, byte v) {
        w.a(4, v, 0);
    }

    public static void putInt5(com.a.a.a w, int v) {
        w.b(5, v, 0);
    }

    public static int end(com.a.a.a w) {
        return w.e();
    }
}
