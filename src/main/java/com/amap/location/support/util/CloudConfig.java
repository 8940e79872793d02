/*
 * Static wrapper over one Prefs store for switches and string configs; each setter commits at
 * once, and getBasicConfig parses the stored "sp_basic_cloud" string as JSON.
 */
package com.amap.location.support.util;

import com.amap.location.support.AppHub;
import com.amap.location.support.dispatch.CommandRouter;
import com.amap.location.support.log.Logger;
import com.amap.location.support.prefs.Prefs;

import org.json.JSONObject;

public class CloudConfig {

    private static Prefs prefs;

    private static Prefs getPrefs() {
        // Created lazily on first use; the store name depends on CommandRouter.isNavEnabled at
        // that moment only, because later calls reuse the cached Prefs.
        if (prefs == null) {
            String name = CommandRouter.isNavEnabled() ? "sp_switch_cloud_main" : "sp_switch_cloud";
            prefs = AppHub.getPrefsFactory().getPrefs(name);
        }
        return prefs;
    }

    public static void setSwitch(String key, boolean on) {
        getPrefs().putBoolean(key, on);
        getPrefs().commit();
    }

    public static boolean isSwitchOn(String key, boolean fallback) {
        return getPrefs().getBoolean(key, fallback);
    }

    public static void setConfig(String key, String value) {
        getPrefs().putString(key, value);
        getPrefs().commit();
    }

    public static String getConfig(String key, String fallback) {
        return getPrefs().getString(key, fallback);
    }

    public static JSONObject getBasicConfig() {
        JSONObject json = null;
        try {
            String jsonStr = CloudConfig.getConfig("sp_basic_cloud", "");
            // An absent key reads as "", so an empty or missing config returns null; a parse
            // failure is reported and also yields null.
            if (!LocationFormatter.isEmpty(jsonStr)) {
                json = new JSONObject(jsonStr);
            }
        } catch (Exception e) {
            Logger.reportError(e);
        }
        return json;
    }

}
