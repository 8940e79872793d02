/*
 * Parses the "gateway" JSON object into the flags LocalGateway.updateConfig reads; fields stay
 * false or null unless enabled.
 */
package com.amap.location.support.network.gateway;

import com.amap.location.support.log.Logger;

import org.json.JSONObject;

public class GatewayConfig {
    public boolean enable;

    public boolean domainProxy;

    public boolean limit;

    /**
     * Filled only when enable and domainProxy are both true, defaulting to an empty string;
     * LocalGateway reads it as "&"-separated source_target pairs.
     */
    public String domainPairs;

    /**
     * Never returns null: a null argument or a missing "gateway" object yields a config with
     * everything off.
     */
    public static GatewayConfig parse(JSONObject merged) {
        GatewayConfig config = new GatewayConfig();
        if (merged == null) {
            return config;
        }

        try {
            JSONObject jsonObject = merged.optJSONObject("gateway");
            if (jsonObject != null) {
                config.enable = jsonObject.optBoolean("enable", false);

                //禁用时，其他数据不解析
                if (config.enable) {
                    config.domainProxy = jsonObject.optBoolean("domainpxy", false);
                    config.limit = jsonObject.optBoolean("limit", false);

                    //启用域名代理时，才会解析数据
                    if (config.domainProxy) {
                        config.domainPairs = jsonObject.optString("domainpairs", "");
                    }
                }
            }
        } catch (Exception e) {
            Logger.reportError(e);
        }
        return config;
    }
}
