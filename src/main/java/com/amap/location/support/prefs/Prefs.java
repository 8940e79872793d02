/*
 * Typed key-value store; CloudConfig calls commit right after each put and passes its own fallback
 * as the second getter argument.
 */
package com.amap.location.support.prefs;

import java.util.Map;

public interface Prefs {

    Map<String, ?> getAll();

    void remove(String key);

    void putInt(String key, int value);

    void putString(String key, String value);

    void putLong(String key, long value);

    void putBoolean(String key, boolean value);

    int getInt(String key, int value);

    long getLong(String key, long value);

    String getString(String key, String value);

    boolean getBoolean(String key, boolean value);

    void commit();

}
