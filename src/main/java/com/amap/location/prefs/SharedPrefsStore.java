/*
 * Key-value storage over Android SharedPreferences opened in private mode (0). Writes are staged
 * in one lazily created editor shared by all put and remove calls and show in reads only after
 * commit applies them; the editor is kept for later writes. Reads return the given default, or
 * null from getAll, while disabled is set or no preferences object exists.
 */
package com.amap.location.prefs;

import android.content.SharedPreferences;

import com.amap.location.device.AppContext;
import com.amap.location.support.log.Logger;
import com.amap.location.support.prefs.Prefs;

import java.util.Map;

public class SharedPrefsStore implements Prefs {

    private SharedPreferences.Editor editor;
    /**
     * When true, every read returns its default; commit sets it back to false.
     */
    private volatile boolean disabled;
    private SharedPreferences prefs;

    public SharedPrefsStore(String name) {
        prefs = AppContext.getContext().getSharedPreferences(name, 0);
    }

    @Override
    public synchronized void putString(String key, String value) {
        ensureEditor();
        if (editor != null) {
            editor.putString(key, value);
        }
    }

    @Override
    public synchronized void putInt(String key, int value) {
        ensureEditor();
        if (editor != null) {
            editor.putInt(key, value);
        }
    }

    @Override
    public synchronized void putLong(String key, long value) {
        ensureEditor();
        if (editor != null) {
            editor.putLong(key, value);
        }
    }

    @Override
    public synchronized void putBoolean(String key, boolean value) {
        ensureEditor();
        if (editor != null) {
            editor.putBoolean(key, value);
        }
    }

    @Override
    public synchronized String getString(String key, String def) {
        if (disabled || prefs == null) {
            return def;
        }
        return prefs.getString(key, def);
    }

    @Override
    public synchronized int getInt(String key, int def) {
        if (disabled || prefs == null) {
            return def;
        }
        return prefs.getInt(key, def);
    }

    @Override
    public synchronized long getLong(String key, long def) {
        if (disabled || prefs == null) {
            return def;
        }
        return prefs.getLong(key, def);
    }

    @Override
    public synchronized boolean getBoolean(String key, boolean def) {
        if (disabled || prefs == null) {
            return def;
        }
        return prefs.getBoolean(key, def);
    }

    @Override
    public void remove(String key) {
        ensureEditor();
        if (editor != null) {
            editor.remove(key);
        }
    }

    @Override
    public synchronized Map<String, ?> getAll() {
        if (disabled || prefs == null) {
            return null;
        }
        // Exceptions from getAll are logged and become null, the same result as a disabled store.
        try {
            return prefs.getAll();
        } catch (Exception e) {
            Logger.debugThrowable("LocationKeyValue", e);
        }
        return null;
    }

    /**
     * apply() writes in the background and returns at once; the editor stays in use, so later puts
     * are applied by the next commit.
     */
    @Override
    public synchronized void commit() {
        if (editor != null) {
            editor.apply();
        }
        disabled = false;
    }

    /**
     * Created on the first write and never replaced; with no preferences object it stays null and
     * writes are dropped.
     */
    private synchronized void ensureEditor() {
        if (editor == null && prefs != null) {
            editor = prefs.edit();
        }
    }

}
