/*
 * Writes a 15-slot record of three longs, three doubles, six floats, two ints and a byte.
 * writeRecord passes 15 to w.f, sets all slots, and returns end(w). Calls go doubles 5 to 3, longs
 * 2 to 0, ints 13 and 12, floats 11 to 6, then byte 14. The 8-byte group comes first, then the
 * 4-byte group, then the single byte. Every setter here uses w.a except the two int setters, which
 * use w.b.
 */
package com.amap.icecream.gather.encoding;

final public class MotionRecordWriter extends com.a.a.b {

    /**
     * v0 through v14 match slots 0 through 14. The parameter list runs by slot, while the calls
     * below run by width.
     */
    public static int writeRecord(com.a.a.a w, long v0, long v1, long v2, double v3, double v4, double v5, float v6, float v7, float v8, float v9, float v10, float v11, int v12, int v13, byte v14) {
        w.f(15);
        putDouble5(w, v5);
        putDouble4(w, v4);
        putDouble3(w, v3);
        putLong2(w, v2);
        putLong1(w, v1);
        putLong0(w, v0);
        putInt13(w, v13);
        putInt12(w, v12);
        putFloat11(w, v11);
        putFloat10(w, v10);
        putFloat9(w, v9);
        putFloat8(w, v8);
        putFloat7(w, v7);
        putFloat6(w, v6);
        // Slot 14 is the highest index but is written last, because it is the only 1-byte value.
        putByte14(w, v14);
        return end(w);
    }

    public static void putLong0(com.a.a.a w, long v) {
        w.a(0, v, 0L);
    }

    public static void putLong1(com.a.a.a w, long v) {
        w.a(1, v, 0L);
    }

    public static void putLong2(com.a.a.a w, long v) {
        w.a(2, v, 0L);
    }

    public static void putDouble3(com.a.a.a w, double v) {
        w.a(3, v, 0.0);
    }

    public static void putDouble4(com.a.a.a w, double v) {
        w.a(4, v, 0.0);
    }

    public static void putDouble5(com.a.a.a w, double v) {
        w.a(5, v, 0.0);
    }

    /**
     * The float is paired with a double 0.0 default, the same as the double slots 3 to 5.
     */
    public static void putFloat6(com.a.a.a w, float v) {
        w.a(6, v, 0.0);
    }

    public static void putFloat7(com.a.a.a w, float v) {
        w.a(7, v, 0.0);
    }

    public static void putFloat8(com.a.a.a w, float v) {
        w.a(8, v, 0.0);
    }

    public static void putFloat9(com.a.a.a w, float v) {
        w.a(9, v, 0.0);
    }

    public static void putFloat10(com.a.a.a w, float v) {
        w.a(10, v, 0.0);
    }

    public static void putFloat11(com.a.a.a w, float v) {
        w.a(11, v, 0.0);
    }

    public static void putInt12(com.a.a.a w, int v) {
        w.b(12, v, 0);
    }

    public static void putInt13(com.a.a.a w, int v) {
        w.b(13, v, 0);
    }

    /**
     * A byte with an int 0 default, through the same w.a used for the longs and floats.
     */
    public static void putByte14(com.a.a.a w, byte v) {
        w.a(14, v, 0);
    }

    public static int end(com.a.a.a w) {
        return w.e();
    }
}
