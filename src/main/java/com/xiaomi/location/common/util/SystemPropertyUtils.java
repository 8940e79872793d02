/*
 * Static passthroughs to the platform's system property reads; each returns def when the key has
 * no value.
 */
package com.xiaomi.location.common.util;

import android.os.SystemProperties;

/**
 * Reads system properties through the platform's android.os.SystemProperties.
 */
public class SystemPropertyUtils {
    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }
}
