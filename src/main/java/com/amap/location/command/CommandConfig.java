/*
 * Holds a command configuration parsed from JSON: parseConfig reads the interval "p" and the
 * version "v", wraps the whole JSON in a Payload, and keeps the raw string only after a successful
 * parse. Instances come from subclasses through the protected constructor.
 */
package com.amap.location.command;

import com.amap.location.support.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandConfig {
    private final long minInterval = 5 * 60 * 1000;
    private final long maxInterval = 72 * 3600 * 1000;
    protected String rawJson;
    protected long interval = 6 * 3600 * 1000;
    protected long timestamp;
    protected int version;
    protected Payload payload;

    protected CommandConfig() {
    }

    public String getRawJson() {
        return rawJson;
    }

    protected boolean parseConfig(String rawJson) {
        boolean success;
        try {
            JSONObject jo;
            jo = new JSONObject(rawJson);
            // The interval is clamped to between 5 minutes and 72 hours, defaulting to 6 hours:
            // "p" of 60000 (1 minute) becomes 300000, and 100 hours (360000000) becomes 259200000.
            interval = Math.min(jo.optLong("p", 6 * 3600 * 1000), maxInterval);
            interval = Math.max(interval, minInterval);
            version = jo.optInt("v");
            payload = new Payload(rawJson);
            success = true;
        } catch (Exception e) {
            Logger.debugThrowable("locclcommand", e);
            success = false;
        }
        // On failure rawJson keeps its previous value, so getRawJson still returns the last config
        // that parsed.
        if (success) {
            this.rawJson = rawJson;
        }
        return success;
    }

    public class Payload {
        private JSONObject json;
        Payload(String jsonStr) throws JSONException {
            json = new JSONObject(jsonStr);
        }
    }
}
