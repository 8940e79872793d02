/*
 * Converts text to and from Base64 of its UTF-8 bytes, on one line with no breaks, and makes
 * random keys for single requests. decode(encode(s)) gives s back for any non-empty s, while
 * encode turns both null and "" into "".
 */
package com.autonavi.minimap.adiu.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * The stored form of ADIU values and setting keys (Base64 of the UTF-8 text), and the random
 * request keys.
 */
public final class AdiuCodec {
    /**
     * 62 symbols, the ten digits and both letter cases, and each key character is drawn uniformly
     * from them.
     */
    private static final String KEY_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    private AdiuCodec() {
    }

    public static String encode(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Returns "" for input that is not Base64.
     */
    public static String decode(String stored) {
        try {
            return new String(Base64.decode(stored, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * A fresh 16-character key for one request.
     */
    public static String generateKey() {
        // Sixteen independent SecureRandom draws give 62^16 possible keys.
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            sb.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        return sb.toString();
    }
}
