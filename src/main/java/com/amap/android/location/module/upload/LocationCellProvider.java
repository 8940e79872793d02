/*
 * Adds one long setting, the count store period, to the shared channel settings.
 */
package com.amap.android.location.module.upload;

import com.amap.location.k.stats.LongConfig;

import org.json.JSONObject;

/** The up tunnel's count channel. */
public class LocationCellProvider extends UploadChannelConfig implements LongConfig {
    public LocationCellProvider(JSONObject json) {
        super(json);
    }

    /** How often counts are stored. */
    @Override
    public long getLongValue() {
        // Falls back to 60000 ms, one minute, when the key is missing.
        return json.optLong("storePeriod", 60000L);
    }
}
