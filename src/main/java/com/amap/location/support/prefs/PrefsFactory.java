/*
 * Returns a Prefs store by name; CloudConfig opens its store here.
 */
package com.amap.location.support.prefs;

public interface PrefsFactory {

    Prefs getPrefs(String key);

}
