package com.amap.location.support.network;

import com.amap.location.support.log.Logger;

/**
 * Percent-encodes everything except letters, digits, _-!.~'()* and the caller's extra safe
 * characters.
 */
public class UrlEncoder {
    private static final char[] hexDigits;

    static {
        hexDigits = "0123456789ABCDEF".toCharArray();
    }

    /**
     * Returns the same String when nothing needs escaping; null input gives null.
     */
    public static String encode(String unsafeUrl) {
        return encodeWithSafeChars(unsafeUrl, null);
    }

    public static String encodeWithSafeChars(String unsafeUrl, String extraSafeChars) {
        if (unsafeUrl == null) {
            return null;
        }

        int length = unsafeUrl.length();
        StringBuilder builder = null;
        int pos = 0;

        while (pos < length) {
            int safeStart = pos;
            // Find the safe input characters
            while (pos < length && isSafe(unsafeUrl.charAt(pos), extraSafeChars)) {
                pos++;
            }
            // If we read through the whole string with no unsafe characters, we are done here
            if (pos == length) {
                if (safeStart == 0) {
                    // If we didn't find *any* unsafe characters, just return the source
                    return unsafeUrl;
                }
                // builder is non-null here: reaching this with safeStart > 0 means an earlier pass
                // found an unsafe run and created it.
                return builder.append(unsafeUrl, safeStart, length).toString();
            }
            if (builder == null) {
                builder = new StringBuilder();
            }
            // If we found some safe characters, append them to the result
            if (pos > safeStart) {
                builder.append(unsafeUrl, safeStart, pos);
            }
            // Now collect up all the unsafe characters and escape them as a group
            int unsafeStart = pos++;
            while (pos < length && !isSafe(unsafeUrl.charAt(pos), extraSafeChars)) {
                pos++;
            }
            try {
                // Get the unsafe characters as a (UTF-8) byte array
                for (byte b : unsafeUrl.substring(unsafeStart, pos).getBytes("UTF-8")) {
                    // Masking before the shift avoids sign extension of negative bytes; 0xC3 gives
                    // 'C' then '3'.
                    builder.append('%').append(hexDigits[(b & 0xf0) >> 4]);
                    builder.append(hexDigits[b & 0xf]);
                }
            } catch (Exception e) {
                // OK charset is not available, give up
                Logger.reportError(e);
            }
        }
        return builder != null ? builder.toString() : unsafeUrl;
    }

    private static boolean isSafe(char c, String extraSafeChars) {
        return
                // ALPHA
                ('A' <= c && c <= 'Z') ||
                        ('a' <= c && c <= 'z') ||
                        // DIGIT
                        ('0' <= c && c <= '9') ||
                        // marks left unescaped
                        "_-!.~'()*".indexOf(c) != -1 ||
                        (extraSafeChars != null && extraSafeChars.indexOf(c) != -1);
    }
}
