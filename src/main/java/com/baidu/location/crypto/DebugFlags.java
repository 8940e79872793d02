/*
 * Holds the shared log switch and derives the ids sent with each request. getCuid hashes getNdid,
 * and getNdid reads Settings.Secure.ANDROID_ID through LocationClient.mContext. Both ids therefore
 * depend on a LocationClient having been built; before that, getNdid returns "".
 */
package com.baidu.location.crypto;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.baidu.location.LocationClient;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

/**
 * The tree's log switch (LocationClient.setLogEnable) and the ids it sends with each request.
 */
public class DebugFlags {
    private static final String TAG = "BaiduLocation";
    private static final String SDK_VERSION = "5.5.916";

    /**
     * volatile, so setLogEnable called on one thread takes effect for logging on the worker
     * thread.
     */
    public static volatile boolean debugEnabled = false;

    public static void log(String msg) {
        if (debugEnabled) {
            Log.d(TAG, msg);
        }
    }

    /** The device's user id: a name-based UUID of its Android id, as 32 upper-case hex digits. */
    public static String getCuid() {
        // nameUUIDFromBytes makes an MD5-based version 3 UUID, so the same Android id always gives
        // the same cuid. Removing the dashes leaves 32 hex digits.
        return UUID.nameUUIDFromBytes(getNdid().getBytes(StandardCharsets.UTF_8)).toString()
                .replace("-", "").toUpperCase(Locale.US);
    }

    /** The device's Android id, "" while none is known. */
    public static String getNdid() {
        Context context = LocationClient.mContext;
        String id = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null from Settings becomes "".
        return id == null ? "" : id;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
