/*
 * Writes a 13-slot record: writeRecord passes 13 to w.f, sets doubles 6 to 4 and longs 3 to 1,
 * then floats 12 to 7, then int slot 0, and returns end(w). Every slot 0 to 12 is set exactly
 * once. Slot 0 is the only int and the only slot sent to w.c; the long, double and float slots all
 * use w.a, with 0L or 0.0 as the third argument.
 */
package com.amap.icecream.gather.encoding;

final public class SensorRecordWriter extends com.a.a.b {

    public static int writeRecord(com.a.a.a w, int v0, long v1, long v2, long v3, double v4, double v5, double v6, float v7, float v8, float v9, float v10, float v11, float v12) {
        // The count 13 matches the parameters v0 through v12, one per slot.
        w.f(13);
        putDouble6(w, v6);
        putDouble5(w, v5);
        putDouble4(w, v4);
        putLong3(w, v3);
        putLong2(w, v2);
        putLong1(w, v1);
        putFloat12(w, v12);
        putFloat11(w, v11);
        putFloat10(w, v10);
        putFloat9(w, v9);
        putFloat8(w, v8);
        putFloat7(w, v7);
        // Slot 0 comes after the floats because it closes the 4-byte group; it is not first in
        // slot order.
        putInt0(w, v0);
        return end(w);
    }

    /**
     * The only setter in this writer that calls w.c.
     */
    public static void putInt0(com.a.a.a w, int v) {
        w.c(0, v, 0);
    }

    public static void putLong1(com.a.a.a w, long v) {
        w.a(1, v, 0L);
    }

    public static void putLong2(com.a.a.a w, long v) {
        w.a(2, v, 0L);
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

    /**
     * The highest float slot is set first within the float run, so floats are written in
     * descending slot order.
     */
    public static void putFloat12(com.a.a.a w, float v) {
        w.a(12, v, 0.0);
    }

    public static int end(com.a.a.a w) {
        return w.e();
    }
}
