/*
 * Reports connectivity from ConnectivityManager: the active network's type, whether Wi-Fi or
 * mobile data is connected, and whether the active network is Wi-Fi. A missing manager or a failed
 * query, such as one without the network-state permission, gives -1 or false instead of throwing.
 */
package com.tencent.nlp_base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.nlp_base.log.LogFacade;

public final class NetworkUtils {
    public static int getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return -1;
        } else {
            try {
                NetworkInfo ni = connectivityManager.getActiveNetworkInfo();

                if (ni != null) {
                    // The result is a ConnectivityManager TYPE_ constant; -1 means no manager, no
                    // active network, or a failed query.
                    return ni.getType();
                }
            } catch (Exception e) {
                final String errMsg = "Networks -> isWifi -> ACCESS_NETWORK_STATE permission is not granted";
                LogFacade.errorWithThrowable("Networks", errMsg, e);
            }
        }
        return -1;
    }

    public static boolean isWifiOrMobileConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            try {
                NetworkInfo ni = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo ni2 = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                boolean wifiState = ni2 != null ? ni2.isConnected() : false;
                // without wifi info the mobile state is not consulted
                if (ni2 == null || wifiState || ni == null) {
                    // A connected Wi-Fi network gives true. Otherwise the result is false when
                    // either NetworkInfo is null, and the mobile state decides only when both are
                    // present.
                    return wifiState;
                }
                return ni.isConnected();
            } catch (Exception e) {
                final String errMsg = "Networks -> isWifi -> ACCESS_NETWORK_STATE permission is not granted";
                LogFacade.errorWithThrowable("Networks", errMsg, e);
            }
        }
        return false;
    }

    /**
     * True when the active network is Wi-Fi; false otherwise, as when getNetworkType gives -1.
     */
    public static boolean isWifiConnected(Context context) {
        return getNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }
}
