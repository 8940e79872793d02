/*
 * getValue picks how to parse from the runtime type of the default. The three typed helpers box
 * their primitive default, which steers it to Boolean, Integer or Float.
 */
package com.xiaomi.location.common.util;

import java.util.Map;

/**
 * Typed reads from a config map whose values arrive as text. A missing key or a value that does
 * not parse as the default's type gives the default.
 */
public class MapUtils {
    @SuppressWarnings("unchecked")
    public static <T> T getValue(Map<String, ?> map, String key, T def) {
        Object value = map == null ? null : map.get(key);
        if (value == null || def == null) {
            // A missing value gives the default. With a null default, the raw value is returned
            // unparsed and cast.
            return value == null ? def : (T) value;
        }
        String text = value.toString().trim();
        try {
            if (def instanceof Boolean) {
                // Boolean.valueOf never throws: any text other than "true", ignoring case, gives
                // false rather than the default, so "yes" gives false.
                return (T) Boolean.valueOf(text);
            } else if (def instanceof Integer) {
                // The trim lets " 12 " parse as 12, while "1.5" throws and falls back to the
                // default.
                return (T) Integer.valueOf(text);
            } else if (def instanceof Long) {
                return (T) Long.valueOf(text);
            } else if (def instanceof Float) {
                return (T) Float.valueOf(text);
            } else if (def instanceof Double) {
                return (T) Double.valueOf(text);
            }
            // A String default, or any type not listed above, gets the trimmed text.
            return (T) text;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean getBoolean(Map<String, ?> map, String key, boolean def) {
        return getValue(map, key, def);
    }

    public static int getInt(Map<String, ?> map, String key, int def) {
        return getValue(map, key, def);
    }

    public static float getFloat(Map<String, ?> map, String key, float def) {
        return getValue(map, key, def);
    }
}
