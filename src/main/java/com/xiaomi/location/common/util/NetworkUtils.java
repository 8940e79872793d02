/*
 * Static connectivity checks. The active-network lookup logs and absorbs errors, while the
 * airplane-mode check reads the global setting directly.
 */
package com.xiaomi.location.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.xiaomi.location.common.log.Logger;

public class NetworkUtils {
    /**
     * A null manager is looked up from the context. Any failure gives null, as for no network.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context, ConnectivityManager manager) {
        try {
            if (manager == null) {
                manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            // The manager may itself give null when there is no active network, so callers get the
            // same null for both cases.
            return manager.getActiveNetworkInfo();
        } catch (Exception e) {
            Logger.error("NetworkUtils", "active network: " + e);
            return null;
        }
    }

    public static boolean isAirplaneMode(Context context) {
        // A missing setting reads as 0, so airplane mode counts as off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
}
