/*
 * Reduces the active network to none, Wi-Fi or mobile, using the ContextProvider context and the
 * type code from NetworkUtils.
 */
package com.tencent.wifi.util;

import android.content.Context;
import android.net.ConnectivityManager;

import com.tencent.nlp_base.util.NetworkUtils;

/**
 * The kind of the active network of the ContextProvider's context.
 */
public final class NetworkState {

    public enum NetworkType {
        NETWORK_NONE, NETWORK_WIFI, NETWORK_MOBILE
    }

    private NetworkState() {
    }

    /** NETWORK_NONE without a context or an active network. */
    public static NetworkType getNetworkType() {
        Context context = ContextProvider.getContext();
        // -1 is used both when there is no context and, per the check below, when NetworkUtils
        // finds no active network.
        int type = context == null ? -1 : NetworkUtils.getNetworkType(context);
        if (type == -1) {
            return NetworkType.NETWORK_NONE;
        }
        // Every type other than Wi-Fi, including Ethernet and VPN, counts as mobile.
        return type == ConnectivityManager.TYPE_WIFI ? NetworkType.NETWORK_WIFI : NetworkType.NETWORK_MOBILE;
    }
}
