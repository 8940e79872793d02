/*
 * Holds the slot setters for an 18-slot record (slots 0 to 17) plus thirteen identical int-array
 * builders, but no writeRecord. A caller therefore drives the sequence itself: startTable(w), then
 * the setters it needs, then end(w), which is the order writeRecord follows in the other writers
 * here. Slots 0 and 1 take longs through w.a with 0L. Slot 3 is the one int slot sent to w.b;
 * slots 2 and 4 to 17 all go to w.c. Each vector builder hands back the int from w.b() to its
 * caller.
 */
package com.amap.icecream.gather.encoding;

final public class CellRecordWriter extends com.a.a.b {

    /**
     * Passes 18, which matches the number of slots the setters below cover (0 through 17).
     */
    public static void startTable(com.a.a.a w) {
        w.f(18);
    }

    public static void putLong0(com.a.a.a w, long v) {
        w.a(0, v, 0L);
    }

    public static void putLong1(com.a.a.a w, long v) {
        w.a(1, v, 0L);
    }

    /**
     * Slot 2 goes through w.c, unlike its neighbour slot 3.
     */
    public static void putInt2(com.a.a.a w, int v) {
        w.c(2, v, 0);
    }

    /**
     * The only int setter in this class that calls w.b rather than w.c.
     */
    public static void putInt3(com.a.a.a w, int v) {
        w.b(3, v, 0);
    }

    public static void putInt4(com.a.a.a w, int v) {
        w.c(4, v, 0);
    }

    public static void putInt5(com.a.a.a w, int v) {
        w.c(5, v, 0);
    }

    // Vector elements are written back to front.
    public static int createIntVector0(com.a.a.a w, int[] vector) {
        // The array length is passed to w.a between two fixed arguments of 4 before any element is
        // written. For {7, 8, 9} the calls are w.a(4, 3, 4), w.e(9), w.e(8), w.e(7), and then the
        // int from w.b() is returned. An empty array skips the loop, so only w.a and w.b run. A
        // null array throws NullPointerException when vector.length is read.
        w.a(4, vector.length, 4);
        for (int i = vector.length - 1; i >= 0; i--) w.e(vector[i]);
        return w.b();
    }

    public static void putInt6(com.a.a.a w, int v) {
        w.c(6, v, 0);
    }

    /**
     * Same body as createIntVector0. The thirteen builders, numbered 0 to 12, differ only in name.
     */
    public static int createIntVector1(com.a.a.a w, int[] vector) {
        w.a(4, vector.length, 4);
        for (int i = vector.length - 1; i >= 0; i--) w.e(vector[i]);
        return w.b();
    }

    public static void putInt7(com.a.a.a w, int v) {
        w.c(7, v, 0);
    }

    public static int createIntVector2(com.a.a.a w, int[] vector) {
        w.a(4, vector.length, 4);
        for (int i = vector.length - 1; i >= 0; i--) w.e(vector[i]);
        return w.b();
    }

    public static void putInt8(com.a.a.a w, int v) {
        w.c(8, v, 0);
    }

    /**
     * Identical to the other builders. It takes no slot number, so nothing in the method ties a
     * vector to a particular slot.
     */
    public static int createIntVector3(com.a.a.a w, int[] vector) {
        w.a(4, vector.length, 4);
        for (int i = vector.length - 1; i >= 0; i--) w.e(vector[i]);
        return w.b();
    }

    public static void putInt9(com.a.a.a w, int v) {
        w.c(9, v, 0);
    }

    public static int createIntVector4(com.a.a.a w, int[] vector) {
        w.a(4, vector.length, 4);
        for (int i = vector.length - 1; i >= 0; i--) w.e(vector[i]);
        return w.b();
    }

    public static void putInt10(com.a.a.a w, int v) {
        w.c(10, v, 0);
    }

    public static int createIntVector5(com.a.a.a w, int[] vector) {
        w.a(4, vector.length, 4);
        for (int i = vector.length - 1; i >= 0; i--) w.e(vector[i]);
        return w.b();
    }

    public static void putInt11(com.a.a.a w, int v) {
        w.c(11, v, 0);
    }

    public static int createIntVector6(com.a.a.a w, int[] vector) {
        w.a(4, vector.length, 4);
        for (int i = vector.length - 1; i >= 0; i--) w.e(vector[i]);
        return w.b();
    }

    /**
     * Like every int setter from slot 4 up, this passes the value to w.c with a zero default.
     */
    public static void putInt12(com.a.a.a w, int v) {
        w.c(12, v, 0);
    }

    public static int createIntVector7(com.a.a.a w, int[] vector) {
        w.a(4, vector.length, 4);
        for (int i = vector.length - 1; i >= 0; i--) w.e(vector[i]);
        return w.b();
    }

    public static void putInt13(com.a.a.a w, int v) {
        w.c(13, v, 0);
    }

    public static int createIntVector8(com.a.a.a w, int[] vector) {
        w.a(4, vector.length, 4);
        for (int i = vector.length - 1; i >= 0; i--) w.e(vector[i]);
        return w.b();
    }

    public static void putInt14(com.a.a.a w, int v) {
        w.c(14, v, 0);
    }

    /**
     * Same reverse loop as createIntVector0. Element 0 is the last value passed to w.e.
     */
    public static int createIntVector9(com.a.a.a w, int[] vector) {
        w.a(4, vector.length, 4);
        for (int i = vector.length - 1; i >= 0; i--) w.e(vector[i]);
        return w.b();
    }

    public static void putInt15(com.a.a.a w, int v) {
        w.c(15, v, 0);
    }

    public static int createIntVector10(com.a.a.a w, int[] vector) {
        w.a(4, vector.length, 4);
        for (int i = vector.length - 1; i >= 0; i--) w.e(vector[i]);
        return w.b();
    }

    public static void putInt16(com.a.a.a w, int v) {
        w.c(16, v, 0);
    }

    public static int createIntVector11(com.a.a.a w, int[] vector) {
        w.a(4, vector.length, 4);
        for (int i = vector.length - 1; i >= 0; i--) w.e(vector[i]);
        return w.b();
    }

    /**
     * Slot 17 is the highest index the 18 passed by startTable covers. A new slot would require
     * raising that count.
     */
    public static void putInt17(com.a.a.a w, int v) {
        w.c(17, v, 0);
    }

    /**
     * The last of the thirteen identical builders.
     */
    public static int createIntVector12(com.a.a.a w, int[] vector) {
        w.a(4, vector.length, 4);
        for (int i = vector.length - 1; i >= 0; i--) w.e(vector[i]);
        return w.b();
    }

    /**
     * Returns the int from w.e(). In the writers that have writeRecord, this is the value that
     * writeRecord returns.
     */
    public static int end(com.a.a.a w) {
        return w.e();
    }
}
