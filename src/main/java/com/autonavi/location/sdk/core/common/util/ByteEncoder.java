/*
 * Shared stateless instance; encode turns each byte into two lower-case hex digits, high nibble
 * first, keeping leading zeros.
 */
package com.autonavi.location.sdk.core.common.util;

/**
 * Prints bytes as lower-case hex.
 */
public final class ByteEncoder {
    private static final ByteEncoder INSTANCE = new ByteEncoder();

    public static ByteEncoder getInstance() {
        return INSTANCE;
    }

    public String encode(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The & 0xF masks drop sign bits: byte -1 gives "ff" and byte 10 gives "0a".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
