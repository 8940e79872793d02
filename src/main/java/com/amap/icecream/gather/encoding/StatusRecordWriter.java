/*
 * Writes a 14-slot record: writeRecord passes 14 to w.f, sets long slot 12, then int slot 13, ints
 * 11 to 3, then bytes 2, 1 and 0, and returns end(w). Every int slot uses w.b; bytes and the long
 * use w.a with a zero default. Slot 13 is an int placed after long slot 12, so it is set ahead of
 * the other ints but after the long.
 */
package com.amap.icecream.gather.encoding;

final public class StatusRecordWriter extends com.a.a.b {

    /**
     * vN goes to slot N: v0 to v2 are bytes, v3 to v11 and v13 are ints, and v12 is the only long.
     */
    public static int writeRecord(com.a.a.a w, byte v0, byte v1, byte v2, int v3, int v4, int v5, int v6, int v7, int v8, int v9, int v10, int v11, long v12, int v13) {
        w.f(14);
        putLong12(w, v12);
        // Slot 13 precedes slot 11 because the ints are set in descending slot order.
        putInt13(w, v13);
        putInt11(w, v11);
        putInt10(w, v10);
        putInt9(w, v9);
        putInt8(w, v8);
        putInt7(w, v7);
        putInt6(w, v6);
        putInt5(w, v5);
        putInt4(w, v4);
        putInt3(w, v3);
        putByte2(w, v2);
        putByte1(w, v1);
        // Slot 0 is set last, closing the byte group.
        putByte0(w, v0);
        return end(w);
    }

    public static void putByte0(com.a.a.a w, byte v) {
        w.a(0, v, 0);
    }

    public static void putByte1(com.a.a.a w, byte v) {
        w.a(1, v, 0);
    }

    public static void putByte2(com.a.a.a w, byte v) {
        w.a(2, v, 0);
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

    public static void putInt10(com.a.a.a w, int v) {
        w.b(10, v, 0);
    }

    public static void putInt11(com.a.a.a w, int v) {
        w.b(11, v, 0);
    }

    /**
     * The single 8-byte slot, set first by writeRecord.
     */
    public static void putLong12(com.a.a.a w, long v) {
        w.a(12, v, 0L);
    }

    public static void putInt13(com.a.a.a w, int v) {
        w.b(13, v, 0);
    }

    public static int end(com.a.a.a w) {
        return w.e();
    }
}
