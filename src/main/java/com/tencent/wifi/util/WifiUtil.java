/*
 * Looks up the current Wi-Fi connection and returns its WifiInfo only when the Wi-Fi network
 * reports connected and has a real BSSID. Any other outcome, including a thrown exception, yields
 * null.
 */
package com.tencent.wifi.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public final class WifiUtil {
    public WifiUtil() {
    }

    public static boolean enabled;
    private static boolean collecting = false;
    private static long lastUpdateTime = 0;

    public static WifiInfo getConnectedWifiInfo() {
        return getConnectedWifiInfo(ContextProvider.getContext());
    }

    @Deprecated
    @SuppressLint("MissingPermission")
    private static WifiInfo getConnectedWifiInfo(final Context context) {
        try {
            // WifiManager always comes from ContextProvider's application context, while
            // ConnectivityManager comes from the argument, so a null argument still returns null.
            WifiManager wifiManager = (WifiManager) ContextProvider.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            ConnectivityManager conn = context == null ? null : (ConnectivityManager) (context.getSystemService(Context.CONNECTIVITY_SERVICE));
            if (wifiManager == null || conn == null) {
                return null;
            }

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            NetworkInfo wifiNetworkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // Both sources must agree: WifiInfo must exist, and the TYPE_WIFI NetworkInfo must
            // report connected.
            if (wifiInfo == null || wifiNetworkInfo == null || !wifiNetworkInfo.isConnected()) {
                return null;
            }

            // A missing or all-zero BSSID is treated as no usable connection
            String bssid = wifiInfo.getBSSID();
            // The three strings cover the plain, dash-separated and colon-separated notations.
            boolean isIllegalMacAddress = bssid == null
                    || bssid.equals("000000000000")
                    || bssid.equals("00-00-00-00-00-00")
                    || bssid.equals("00:00:00:00:00:00");
            if (isIllegalMacAddress) {
                return null;
            } else {
                return wifiInfo;
            }

        } catch (Throwable e) {
            // Because Throwable is caught, including permission failures, callers only ever need
            // to check for null.
            return null;
        }
    }
}
