/*
 * Parses the two privacy lists out of a cloud config map into JSON arrays once, at construction,
 * and hands out those same arrays through its getters. Either list is null when its key is absent.
 */
package com.xiaomi.location.fused.config;

import com.xiaomi.location.common.log.Logger;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The privacy part of the cloud config: the packages of the alert and suggest tables, each a
 * JSON array of {"pkg": name, "enable": "1" or "0"} given as text under its key.
 */
public class PrivacyConfig {
    private static final String KEY_ALERT_LIST = "p_alert";
    private static final String KEY_SUGGEST_LIST = "p_suggest";

    private final JSONArray alertList;
    private final JSONArray suggestList;

    private PrivacyConfig(JSONArray alertList, JSONArray suggestList) {
        this.alertList = alertList;
        this.suggestList = suggestList;
    }

    /**
     * Returns null when the config has neither list or a list is not a JSON array.
     */
    public static PrivacyConfig fromConfig(Map<String, ?> config) {
        Object alert = config.get(KEY_ALERT_LIST);
        Object suggest = config.get(KEY_SUGGEST_LIST);
        // One list alone is enough to build a config; only when both keys are missing is there
        // nothing to return.
        if (alert == null && suggest == null) {
            return null;
        }
        try {
            // toString accepts a value given either as text or as an already-built array; if
            // either list fails to parse, both are dropped and null is returned.
            return new PrivacyConfig(alert == null ? null : new JSONArray(alert.toString()),
                    suggest == null ? null : new JSONArray(suggest.toString()));
        } catch (JSONException e) {
            Logger.error("PrivacyConfig", "bad privacy lists: " + e);
            return null;
        }
    }

    public JSONArray getAlertList() {
        return alertList;
    }

    public JSONArray getSuggestList() {
        return suggestList;
    }
}
