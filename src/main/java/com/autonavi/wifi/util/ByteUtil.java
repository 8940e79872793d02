/*
 * Reads a byte as unsigned, so (byte) 0xF0 gives 240 instead of -16.
 */
package com.autonavi.wifi.util;

public final class ByteUtil {
    private ByteUtil() {
    }

    public static int toUnsigned(byte value) {
        return value & 0xFF;
    }
}
