/*
 * Adds one int setting, the record buffer size, to the shared channel settings.
 */
package com.amap.android.location.module.upload;

import com.amap.location.k.stats.IntConfig;

import org.json.JSONObject;

/** An up tunnel channel of records (event, trace, block). */
public class WifiLocationProvider extends UploadChannelConfig implements IntConfig {
    public WifiLocationProvider(JSONObject json) {
        super(json);
    }

    /** Records buffered before they are stored. */
    @Override
    public int getIntValue() {
        // 100 records when bufferSize is missing from the JSON.
        return json.optInt("bufferSize", 100);
    }
}
