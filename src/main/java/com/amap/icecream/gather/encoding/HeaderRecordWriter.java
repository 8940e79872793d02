/*
 * Writes a 15-slot record: writeRecord passes 15 to w.f, sets every slot 0 to 14, and returns
 * end(w). Calls run from widest to narrowest type: longs 14 and 13, double 9 and long 1, then
 * ints, then bytes 3 and 2. Among the int slots, 0 and 5 go to w.c and the rest to w.b, and all of
 * them are set together in descending slot order.
 */
package com.amap.icecream.gather.encoding;

final public class HeaderRecordWriter extends com.a.a.b {

    public static int writeRecord(com.a.a.a w, int v0, long v1, byte v2, byte v3, int v4, int v5, int v6, int v7, int v8, double v9, int v10, int v11, int v12, long v13, long v14) {
        // v0 through v14 map to slots 0 through 14. Slot 9 is the only double; slots 2 and 3 are
        // bytes.
        w.f(15);
        putLong14(w, v14);
        putLong13(w, v13);
        putDouble9(w, v9);
        putLong1(w, v1);
        putInt12(w, v12);
        putInt11(w, v11);
        putInt10(w, v10);
        putInt8(w, v8);
        putInt7(w, v7);
        putInt6(w, v6);
        putInt5(w, v5);
        putInt4(w, v4);
        // Slot 0 is set last among the ints, which keeps the descending order within the 4-byte
        // group.
        putInt0(w, v0);
        putByte3(w, v3);
        putByte2(w, v2);
        return end(w);
    }

    /**
     * One of two int slots here, with slot 5, that uses w.c instead of w.b.
     */
    public static void putInt0(com.a.a.a w, int v) {
        w.c(0, v, 0);
    }

    public static void putLong1(com.a.a.a w, long v) {
        w.a(1, v, 0L);
    }

    /**
     * Byte setters pass an int 0 as the default, not a byte literal.
     */
    public static void putByte2(com.a.a.a w, byte v) {
        w.a(2, v, 0);
    }

    public static void putByte3(com.a.a.a w, byte v) {
        w.a(3, v, 0);
    }

    public static void putInt4(com.a.a.a w, int v) {
        w.b(4, v, 0);
    }

    /**
     * Sits between w.b slots 4 and 6, yet uses w.c.
     */
    public static void putInt5(com.a.a.a w, int v) {
        w.c(5, v, 0);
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

    public static void putDouble9(com.a.a.a w, double v) {
        w.a(9, v, 0.0);
    }

    public static void putInt10(com.a.a.a w, int v) {
        w.b(10, v, 0);
    }

    public static void putInt11(com.a.a.a w, int v) {
        w.b(11, v, 0);
    }

    public static void putInt12(com.a.a.a w, int v) {
        w.b(12, v, 0);
    }

    public static void putLong13(com.a.a.a w, long v) {
        w.a(13, v, 0L);
    }

    public static void putLong14(com.a.a.a w, long v) {
        w.a(14, v, 0L);
    }

    public static int end(com.a.a.a w) {
        return w.e();
    }
}
