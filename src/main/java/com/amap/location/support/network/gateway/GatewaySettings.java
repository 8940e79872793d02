/*
 * Static helpers that reduce URLs to host or to host plus path, and read and write string values
 * in one lazily opened Prefs store.
 */
package com.amap.location.support.network.gateway;

import com.amap.location.support.AppHub;
import com.amap.location.support.log.Logger;
import com.amap.location.support.dispatch.CommandRouter;
import com.amap.location.support.prefs.Prefs;

import java.net.URL;
import java.util.Set;

public class GatewaySettings {
    private static Prefs sp;

    public static String getHost(String str) {
        try {
            URL url = new URL(str);
            return url.getHost();
        } catch (Exception e) {
            Logger.reportError(e);
        }
        return "";
    }

    /**
     * Scheme, port and query are dropped: host a with path /b/c gives "a/b/c". A malformed URL
     * gives "" after logging.
     */
    public static String getHostAndPath(String str) {
        try {
            URL url = new URL(str);
            return url.getHost() + url.getPath();
        } catch (Exception e) {
            Logger.reportError(e);
        }
        return "";
    }

    /**
     * The store name is chosen on first use from CommandRouter.isNavEnabled; later changes to that
     * flag do not switch stores.
     */
    private static Prefs getStore() {
        if (sp == null) {
            String key = CommandRouter.isNavEnabled() ? "sp_gateway_setting_main" : "sp_gateway_setting";
            sp = AppHub.getPrefsManager().getPrefs(key);
        }
        return sp;
    }

    /**
     * Commits after every put.
     */
    public static void putValue(String k, String v) {
        getStore().putString(k, v);
        getStore().commit();
    }

    public static void removeValue(String k) {
        getStore().remove(k);
    }

    public static String getValue(String k, String dV) {
        return getStore().getString(k, dV);
    }

    public static Set<String> getAllKeys() {
        return getStore().getAll().keySet();
    }
}
