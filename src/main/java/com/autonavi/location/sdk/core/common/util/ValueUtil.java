/*
 * Null-safe emptiness checks, plus bit packing of small fields and parsing of colon-separated MAC
 * strings.
 */
package com.autonavi.location.sdk.core.common.util;

/**
 * Empty checks and the small packings of the request encoder.
 */
public final class ValueUtil {
    private ValueUtil() {
    }

    public static boolean isNotEmpty(String value) {
        return value != null && value.length() > 0;
    }

    public static boolean isNotEmpty(byte[] value) {
        return value != null && value.length > 0;
    }

    /**
     * Packs three small values into one flags int: a in bits 0-3, b in bit 4 and c in bits 5-7.
     */
    public static int pack(int a, int b, int c) {
        // Extra high bits are masked off: pack(5, 1, 3) gives 5 | 16 | 96 = 117, and a = 17 is
        // stored as 1.
        return (a & 0x0F) | ((b & 0x01) << 4) | ((c & 0x07) << 5);
    }

    /**
     * "aa:bb:cc:dd:ee:ff" to 0xaabbccddeeffL.
     */
    public static long macToLong(String mac) {
        // Throws NumberFormatException for non-hex digits and NullPointerException for a null mac.
        return Long.parseLong(mac.replace(":", ""), 16);
    }
}
