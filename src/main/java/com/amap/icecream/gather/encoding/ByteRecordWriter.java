/*
 * Writes one 12-slot record in a single call: writeRecord passes 12 to w.f, sets every slot 0 to
 * 11 through a one-line static setter, and returns the int that end(w) gets from w.e(). Long and
 * byte setters forward to w.a and int setters to w.b, each with its slot number, the value and a
 * zero of the matching type. writeRecord sets the long first, then the ints, then the two bytes.
 */
package com.amap.icecream.gather.encoding;

final public class ByteRecordWriter extends com.a.a.b {

    /**
     * Each vN argument lands in slot N. The call order below runs by value width rather than by
     * parameter order, so the slot is chosen by argument position and not by call position.
     */
    public static int writeRecord(com.a.a.a w, byte v0, byte v1, int v2, int v3, int v4, int v5, int v6, int v7, int v8, int v9, long v10, int v11) {
        w.f(12);
        putLong10(w, v10);
        putInt11(w, v11);
        putInt9(w, v9);
        putInt8(w, v8);
        putInt7(w, v7);
        putInt6(w, v6);
        putInt5(w, v5);
        putInt4(w, v4);
        putInt3(w, v3);
        putInt2(w, v2);
        putByte1(w, v1);
        putByte0(w, v0);
        return end(w);
    }

    public static void putByte0(com.a.a.a w, byte v) {
        w.a(0, v, 0);
    }

    public static void putByte1(com.a.a.a w, byte v) {
        w.a(1, v, 0);
    }

    public static void putInt2(com.a.a.a w, int v) {
        w.b(2, v, 0);
    }

    public static void putInt3(com.a.a.a w, int v) {
        w.b(3, v, 0);
    }

    public static void putInt4(com.a.a.a w, int v) {
        w.b(4, v, 0);
    }

    public static void putInt5(com.a.a.a w, int v) {
        w.b(5, v, 0);
    }

    public static void putInt6(com.a.a.a w, int v) {
        w.b(6, v, 0);
    }

    public static void putInt7(com.a.a.a w, int v) {
        w.b(7, v, 0);
    }

    public static void putInt8(com.a.a.a w, int v) {
        w.b(8, v, 0);
    }

    public static void putInt9(com.a.a.a w, int v) {
        w.b(9, v, 0);
    }

    public static void putLong10(com.a.a.a w, long v) {
        w.a(10, v, 0L);
    }

    public static void putInt11(com.a.a.a w, int v) {
        w.b(11, v, 0);
    }

    public static int end(com.a.a.a w) {
        return w.e();
    }
}
