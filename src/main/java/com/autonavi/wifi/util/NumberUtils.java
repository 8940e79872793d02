/*
 * Widens a short to int without sign extension by masking to the low 16 bits, so the result is
 * always in 0..65535.
 */
package com.autonavi.wifi.util;

public final class NumberUtils {
    private NumberUtils() {
    }

    /**
     * Reads a short as unsigned: (short) 0xFFFF gives 65535.
     */
    public static int toInt(short value) {
        return value & 0xFFFF;
    }
}
