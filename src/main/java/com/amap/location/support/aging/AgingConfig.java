/*
 * Holds process-wide TTLs and size caps for the wifi and cell aging caches, plus the switch for
 * scan-time stamping. The caches read these fields on each use, so apply takes effect on their
 * next add or flush.
 */
package com.amap.location.support.aging;

import org.json.JSONObject;

public class AgingConfig {

    /**
     * WiFi存活时间
     */
    public static int wifiTtlMillis = 60 * 1000;

    /**
     * WiFi缓存尺寸限制
     */
    public static int wifiSizeLimit = 1000;

    /**
     * 基站存活时间
     */
    public static int cellTtlMillis = 10 * 60 * 1000;

    /**
     * 基站缓存尺寸限制
     */
    public static int cellSizeLimit = 100;

    /**
     * 是否按扫描时间戳修正更新时间
     */
    public static boolean freshEnabled = true;

    /**
     * Keys absent from cfg keep their current values, and a null cfg changes nothing.
     */
    public static void apply(JSONObject cfg) {
        if (cfg != null) {
            try {
                wifiTtlMillis = cfg.optInt("wlt", wifiTtlMillis);
                wifiSizeLimit = cfg.optInt("wls", wifiSizeLimit);
                cellTtlMillis = cfg.optInt("clt", cellTtlMillis);
                cellSizeLimit = cfg.optInt("cls", cellSizeLimit);
                freshEnabled = cfg.optBoolean("fresh", freshEnabled);
            } catch (Throwable ignore) {
            }
        }
    }
}
