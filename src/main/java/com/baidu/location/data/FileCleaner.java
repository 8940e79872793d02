/*
 * A single shared instance. deleteFiles removes the record file that waits for upload; it does
 * nothing before a client has set the context or when the file does not exist, and it only logs a
 * failed delete.
 */
package com.baidu.location.data;

import com.baidu.location.LocationClient;

import java.io.File;

/**
 * Deletes the tree's local files (the location log records waiting for upload) when the
 * server's config asks for it.
 */
public class FileCleaner {
    private static final FileCleaner INSTANCE = new FileCleaner();

    public static FileCleaner getInstance() {
        return INSTANCE;
    }

    public void deleteFiles() {
        File file = LocationClient.getRecordFile();
        // The null check comes first because without a client there is no directory to look in.
        if (file != null && file.exists() && !file.delete()) {
            DebugLog.log("could not delete " + file);
        }
    }
}
