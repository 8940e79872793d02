/*
 * Both directions use NO_WRAP, so an encoded line holds no newline and decoding expects none; for
 * example "hi" encodes to "aGk=" and decodes back.
 */
package com.amap.location.support.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The line format of the aging and history files: each text line is stored as Base64 of its UTF-8
 * bytes, so a line never holds a line break.
 */
public class LineCodec {

    public static String encode(String line) {
        return Base64.encodeToString(line.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Returns null for a line that is not valid Base64.
     */
    public static String decode(String line) {
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, and the catch
            // turns that into null.
            return new String(Base64.decode(line, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
