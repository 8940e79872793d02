/*
 * Keeps string pairs in a properties file in the app's files directory. Every read reloads the
 * whole file. Every write loads the file, sets one key and rewrites the whole file. Both methods
 * synchronize on the class, so within this process a read never overlaps a write and two writes
 * cannot drop each other's key. I/O errors are swallowed: a missing or unreadable file reads as
 * empty, and a failed write throws nothing.
 */
package com.autonavi.minimap.adiu.storage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The second ADIU store (used below Android Q): a properties file in the app's files folder.
 */
final class AdiuSettingsHelper {
    private static final String FILE_NAME = "adiu_settings.properties";

    private AdiuSettingsHelper() {
    }

    static synchronized String read(Context context, String key) {
        if (key == null) {
            return null;
        }
        return load(context).getProperty(key);
    }

    static synchronized void write(Context context, String key, String value) {
        // Nulls are dropped silently, because Properties rejects a null key or value.
        if (key == null || value == null) {
            return;
        }
        Properties props = load(context);
        props.setProperty(key, value);
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), FILE_NAME))) {
            props.store(out, null);
        } catch (IOException ignore) {
        }
    }

    private static Properties load(Context context) {
        Properties props = new Properties();
        File file = new File(context.getFilesDir(), FILE_NAME);
        // A missing file is the first-run case and gives an empty set, so read returns null for
        // every key.
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException ignore) {
            }
        }
        return props;
    }
}
