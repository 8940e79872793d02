/*
 * Creates a new SharedPreferences-backed Prefs store for the given name on each call.
 */
package com.amap.location.prefs;

import com.amap.location.support.prefs.Prefs;
import com.amap.location.support.prefs.PrefsFactory;

public class SharedPrefsFactory implements PrefsFactory {

    @Override
    public Prefs getPrefs(String name) {
        return new SharedPrefsStore(name);
    }
}
