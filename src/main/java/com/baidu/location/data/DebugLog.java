/*
 * Sends data-package messages through the shared DebugFlags switch. Plain messages go to
 * DebugFlags.log; errors go to Log.e under this class's tag with their stack trace.
 */
package com.baidu.location.data;

import android.util.Log;

import com.baidu.location.crypto.DebugFlags;

/**
 * Log of the data package; writes only while the tree's log switch is on.
 */
class DebugLog {
    private static final String TAG = "BaiduLocationData";

    static void log(String msg) {
        DebugFlags.log(msg);
    }

    static void logError(Throwable e) {
        if (DebugFlags.debugEnabled) {
            Log.e(TAG, "error", e);
        }
    }

    static void logException(Throwable e) {
        // Takes the same path as logError.
        logError(e);
    }
}
