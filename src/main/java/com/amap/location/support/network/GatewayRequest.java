/*
 * Mutable request description of URL, headers, body and transport options, with a helper that adds
 * two identity headers built from HeaderConfig.
 */
package com.amap.location.support.network;

import com.amap.location.support.header.HeaderConfig;
import android.util.Base64;
import com.amap.location.support.util.LocationFormatter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class GatewayRequest {
    public String url;
    public Map<String, String> headers;
    public byte[] body;
    public boolean gatewayEnabled;
    public int retryCount;
    public int timeoutMillis;
    public WeakReference<Object> contextRef;

    /**
     * Defaults are gateway on, three retries, a ten-second timeout and an empty mutable header
     * map.
     */
    public GatewayRequest() {
        this.headers = new HashMap<String, String>();
        this.gatewayEnabled = true;
        this.retryCount = 3;
        this.timeoutMillis = 10 * 1000;
    }

    public void fillHeaders() {
        // Both values are NO_WRAP Base64 (flag 2) of the platform-default-charset bytes, so the
        // headers hold no line breaks.
        this.headers.put("aps_c_src", Base64.encodeToString(buildSourceTag().getBytes(), 2));
        this.headers.put("aps_c_key", Base64.encodeToString(buildKey().getBytes(), 2));
    }

    public void addHeader(String key, String value) {
        // Pairs where LocationFormatter.isEmpty reports either side empty are dropped silently.
        if (!LocationFormatter.isEmpty(key) && !LocationFormatter.isEmpty(value)) {
            this.headers.put(key, value);
        }
    }

    public static String buildSourceTag() {
        // The SDK type is cast to int, so type 8 gives "lc_8".
        return "lc_" + (int) HeaderConfig.getSdkType();
    }

    public static String buildKey() {
        return HeaderConfig.getProductId() + "*" + HeaderConfig.getPackageName();
    }
}
