/*
 * Gateway that does nothing: sync requests return null, async requests never call back, and config
 * updates and cancel are ignored.
 */
package com.amap.location.support.network;

import org.json.JSONObject;

public class EmptyGateway implements Gateway {
    @Override
    public GatewayResponse requestSync(GatewayRequest request) {
        return null;
    }

    /**
     * Callers waiting on the callback here never get a response.
     */
    @Override
    public void requestAsync(GatewayRequest request, Callback callback) {
    }

    @Override
    public void updateConfig(JSONObject config) {
    }

    @Override
    public GatewayResponse requestFallback(GatewayRequest request) {
        return null;
    }

    @Override
    public void requestFallbackAsync(GatewayRequest request, Callback callback) {
    }

    @Override
    public void cancel(GatewayRequest request) {
    }
}
