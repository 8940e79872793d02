/*
 * Turns each byte into two lower-case hex characters and back. decode accepts either case, because
 * Character.digit does.
 */
package com.baidu.location.data;

import java.io.UnsupportedEncodingException;

/**
 * Bytes as lower-case hex text and back.
 */
class HexUtil {
    private static final String DIGITS = "0123456789abcdef";

    static String encode(byte[] data, String charset) throws UnsupportedEncodingException {
        byte[] out = new byte[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The high nibble comes first, then the low one. For example, byte 0xA5 (-91) gives
            // "a5"; the & 0xf drops the sign bits that >> shifts in.
            out[2 * i] = (byte) DIGITS.charAt((data[i] >> 4) & 0xf);
            out[2 * i + 1] = (byte) DIGITS.charAt(data[i] & 0xf);
        }
        return new String(out, charset);
    }

    /** Null when the text has an odd length or a character that is no hex digit. */
    static byte[] decode(byte[] hex) {
        // An odd length can't form whole bytes, so it is rejected before any output is built.
        if (hex.length % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex[2 * i], 16);
            int lo = Character.digit(hex[2 * i + 1], 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            // For example, "a5" gives hi 10 and lo 5, which form the byte 0xA5.
            out[i] = (byte) (hi << 4 | lo);
        }
        return out;
    }
}
