/*
 * Transport contract: sync and fallback requests return a GatewayResponse, async variants report
 * through Callback, plus config updates and cancel.
 */
package com.amap.location.support.network;

import org.json.JSONObject;

public interface Gateway {
    /**
     * Gets the request back too, so one callback can serve several requests.
     */
    interface Callback {
        void onResponse(GatewayResponse response, GatewayRequest request);
    }

    void updateConfig(JSONObject config);

    GatewayResponse requestSync(GatewayRequest request);

    GatewayResponse requestFallback(GatewayRequest request);

    void requestAsync(GatewayRequest request, Callback callback);

    void requestFallbackAsync(GatewayRequest request, Callback callback);

    void cancel(GatewayRequest request);
}
