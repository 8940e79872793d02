/*
 * Writes a 13-slot record: writeRecord passes 13 to w.f, sets all slots 0 to 12, and returns
 * end(w). The calls go doubles 6 to 4 and long 3, then ints 12 to 8, float 7, ints 2 and 1, then
 * byte 0. Float slot 7 is set inside the int run because both are 4-byte values in descending slot
 * order. Int setters pick w.c or w.b per slot.
 */
package com.amap.icecream.gather.encoding;

final public class WifiRecordWriter extends com.a.a.b {

    /**
     * vN goes to slot N; v0 is the only byte and v7 the only float.
     */
    public static int writeRecord(com.a.a.a w, byte v0, int v1, int v2, long v3, double v4, double v5, double v6, float v7, int v8, int v9, int v10, int v11, int v12) {
        w.f(13);
        putDouble6(w, v6);
        putDouble5(w, v5);
        putDouble4(w, v4);
        putLong3(w, v3);
        putInt12(w, v12);
        putInt11(w, v11);
        putInt10(w, v10);
        putInt9(w, v9);
        putInt8(w, v8);
        // The float sits between int slots 8 and 2, following descending slot order within the
        // 4-byte group.
        putFloat7(w, v7);
        putInt2(w, v2);
        putInt1(w, v1);
        // Slot 0, a byte, is set last.
        putByte0(w, v0);
        return end(w);
    }

    public static void putByte0(com.a.a.a w, byte v) {
        w.a(0, v, 0);
    }

    public static void putInt1(com.a.a.a w, int v) {
        // Slot 1 (the provider string) and slots 2, 10, 11 and 12 are offsets, through w.c; slots
        // 8 and 9 go through w.b.
        w.c(1, v, 0);
    }

    public static void putInt2(com.a.a.a w, int v) {
        w.c(2, v, 0);
    }

    public static void putLong3(com.a.a.a w, long v) {
        w.a(3, v, 0L);
    }

    public static void putDouble4(com.a.a.a w, double v) {
        w.a(4, v, 0.0);
    }

    public static void putDouble5(com.a.a.a w, double v) {
        w.a(5, v, 0.0);
    }

    public static void putDouble6(com.a.a.a w, double v) {
        w.a(6, v, 0.0);
    }

    /**
     * Float with a double 0.0 default, the same as the double slots 4 to 6.
     */
    public static void putFloat7(com.a.a.a w, float v) {
        w.a(7, v, 0.0);
    }

    public static void putInt8(com.a.a.a w, int v) {
        w.b(8, v, 0);
    }

    public static void putInt9(com.a.a.a w, int v) {
        w.b(9, v, 0);
    }

    public static void putInt10(com.a.a.a w, int v) {
        w.c(10, v, 0);
    }

    public static void putInt11(com.a.a.a w, int v) {
        w.c(11, v, 0);
    }

    public static void putInt12(com.a.a.a w, int v) {
        w.c(12, v, 0);
    }

    /**
     * Returns the int from w.e(), which writeRecord passes back to its caller.
     */
    public static int end(com.a.a.a w) {
        return w.e();
    }
}
