/*
 * Writes an 11-slot record holding a long, three doubles, four floats and three ints. writeRecord
 * passes 11 to w.f, sets all eleven slots, and returns end(w). The 8-byte values (the doubles and
 * the long) are set before the 4-byte ones (the ints and floats). Double and float setters both
 * call w.a with 0.0 as the third argument, the long setter uses 0L, and int setters go to w.b.
 */
package com.amap.icecream.gather.encoding;

final public class GpsRecordWriter extends com.a.a.b {

    public static int writeRecord(com.a.a.a w, long v0, double v1, double v2, float v3, float v4, float v5, float v6, int v7, int v8, int v9, double v10) {
        w.f(11);
        // Slot 10 is set first even though it is the highest slot, because it holds a double and
        // belongs to the 8-byte group.
        putDouble10(w, v10);
        putDouble2(w, v2);
        putDouble1(w, v1);
        putLong0(w, v0);
        putInt9(w, v9);
        putInt8(w, v8);
        putInt7(w, v7);
        putFloat6(w, v6);
        putFloat5(w, v5);
        putFloat4(w, v4);
        putFloat3(w, v3);
        return end(w);
    }

    public static void putLong0(com.a.a.a w, long v) {
        w.a(0, v, 0L);
    }

    public static void putDouble1(com.a.a.a w, double v) {
        w.a(1, v, 0.0);
    }

    public static void putDouble2(com.a.a.a w, double v) {
        w.a(2, v, 0.0);
    }

    public static void putFloat3(com.a.a.a w, float v) {
        // The float value is passed with a double zero, 0.0, the same default the double setters
        // use.
        w.a(3, v, 0.0);
    }

    public static void putFloat4(com.a.a.a w, float v) {
        w.a(4, v, 0.0);
    }

    public static void putFloat5(com.a.a.a w, float v) {
        w.a(5, v, 0.0);
    }

    public static void putFloat6(com.a.a.a w, float v) {
        w.a(6, v, 0.0);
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

    public static void putDouble10(com.a.a.a w, double v) {
        w.a(10, v, 0.0);
    }

    public static int end(com.a.a.a w) {
        return w.e();
    }
}
