/*
 * Gives Base64 text of bytes, or of a string's UTF-8 bytes, on one line. A character such as "é"
 * becomes two bytes before encoding.
 */
package com.autonavi.minimap.adiu.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 text of bytes, without line breaks.
 */
public final class TextEncoder {
    private TextEncoder() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * A null text throws NullPointerException here, while AdiuCodec.encode returns "" for it.
     */
    public static String encode(String text) {
        return encode(text.getBytes(StandardCharsets.UTF_8));
    }
}
