/*
 * Static byte, hex, time and number helpers; formatTime keeps one SimpleDateFormat and its last
 * pattern in static fields, hence synchronized, and MacUtil chains toBytes and toHex to print
 * addresses.
 */
package com.amap.location.support.util;

import com.amap.location.support.AppHub;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DataCodec {

    private static SimpleDateFormat formatter;
    private static String pattern;

    /**
     * Takes the low length bytes of value and drops higher ones: 0x0102 with length 2 gives {0x01,
     * 0x02} big-endian and {0x02, 0x01} little-endian; length 0 gives an empty array.
     */
    public static byte[] toBytes(long value, int length, boolean bigEndian) {
        if (length < 0 || length > 8) {
            throw new IllegalArgumentException("width 应该在 0-8 之间");
        }

        byte[] result = new byte[length];

        if (bigEndian) {
            for (int i = 0; i < length; i++) {
                result[i] = (byte) ((value >> 8 * (length - i - 1)) & 0xFF);
            }
        } else {
            for (int i = 0; i < length; i++) {
                result[i] = (byte) ((value >> 8 * i) & 0xFF);
            }
        }
        return result;
    }

    /**
     * Null or empty data returns null; each byte is masked to 0-255, padded to two lowercase
     * digits and preceded by prefix, with suffix only between bytes, so {0x0a, 0xff} with suffix
     * ":" gives "0a:ff".
     */
    public static String toHex(byte[] data, String prefix, String suffix) {
        StringBuilder builder = new StringBuilder();
        if (data != null && data.length > 0) {
            for (int i = 0; i < data.length; i++) {
                String hex = Integer.toHexString(data[i] & 0xFF);
                if (prefix != null && prefix.length() > 0) {
                    builder.append(prefix);
                }
                if (hex.length() < 2) {
                    builder.append("0");
                }

                builder.append(hex);

                // 最后一个不要添加分割符
                if (suffix != null && suffix.length() > 0 && !(i >= data.length - 1)) {
                    builder.append(suffix);
                }
            }
            return builder.toString();
        }
        return null;
    }

    public static synchronized String formatTime(long time, String pattern) {
        if (pattern == null || pattern.length() == 0) {
            pattern = "yyyy-MM-dd HH:mm:ss:SSS";
        }

        // The formatter is built once with Locale.CHINA; if construction fails it stays null and
        // the method returns "NULL".
        if (formatter == null) {
            try {
                formatter = new SimpleDateFormat(pattern, Locale.CHINA);
                DataCodec.pattern = pattern;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (!pattern.equals(DataCodec.pattern)) {
                formatter.applyPattern(pattern);
                DataCodec.pattern = pattern;
            }
        }

        // Zero or negative time means now, taken from the AppHub clock's UTC millis.
        if (time <= 0) {
            time = AppHub.getClock().getUtcMillis();
        }

        return formatter == null ? "NULL" : formatter.format(time);
    }

    public static int[] splitLong(long value) {
        int[] result = new int[2];
        // Arithmetic shift then cast: 0x0000000100000002 splits into {1, 2}, and combineInts
        // reverses it.
        result[0] = (int) (value >> 32);
        result[1] = (int) value;
        return result;
    }

    public static int clampInt(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static long combineInts(int high, int low) {
        // Masking low to unsigned stops sign extension, so high 1 and low -1 give 0x1FFFFFFFF
        // rather than -1.
        return ((low & 0xffffffffL) | (((long) high) << 32));
    }

    public static long clampLong(long value, long min, long max) {
        return value < min ? min : (value > max ? max : value);
    }
}
