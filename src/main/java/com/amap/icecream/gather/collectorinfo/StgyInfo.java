/*
 * Parses a strategy JSON object into public fields with defaults. Integer and boolean keys are
 * read through opt calls, the two speeds through parseFloat, and a city-list fence and Bluetooth
 * settings are built from the same object. A null config leaves every field at its default, with
 * areaInfo and blueInfo null. Any exception during parsing is reported and keeps the fields
 * already set.
 */
package com.amap.icecream.gather.collectorinfo;

import com.amap.icecream.gather.core.strategy.FenceArea;
import com.amap.location.support.log.Logger;

import org.json.JSONObject;

public class StgyInfo {

    /**
     * 策略类型 默认0
     */
    public int type;
    /**
     * 缓存策略类型 默认0
     */
    public int cacheType;
    /**
     * 采集场景 默认0
     */
    public int scene;
    /**
     * 是否启用城市配置
     */
    public boolean hasCity;
    /**
     * 城市列表文件信息
     */
    public FenceArea areaInfo;
    /**
     * 判断GPS丢失的时间
     */
    public int loseTime = 5000;
    /**
     * GPS检查类型
     */
    public int gpsCheckType = -1;
    /**
     * 持续采集定位的时间
     */
    public int continueColTime;
    /**
     * 突变速度
     */
    public float mutationSpeed;
    /**
     * 突变最高速度
     */
    public float mutationMaxSpeed;
    /**
     * 定位场景
     */
    public int locScene;
    /**
     * 定位可信度
     */
    public int locConfidence;
    /**
     * 蓝牙采集信息
     */
    public BluetoothColInfo blueInfo = null;

    public StgyInfo(JSONObject config) {
        try {
            if (config != null) {
                type = config.optInt("type", 0);
                cacheType = config.optInt("cacheType", 0);
                scene = config.optInt("scene", 0);
                hasCity = config.optBoolean("city", false);
                // optString returns "" for a missing key, so a non-null config always yields an
                // areaInfo, possibly with empty url and md5.
                String url = config.optString("url");
                String md5 = config.optString("md5");
                areaInfo = new FenceArea();
                areaInfo.url = url;
                areaInfo.md5 = md5;
                // The fence file name is fixed here, not read from the JSON.
                areaInfo.fileName = "citylist";
                // Each opt call passes the field's current value as the fallback, so a missing key
                // keeps the default; for example, no "losetime" keeps 5000.
                loseTime = config.optInt("losetime", loseTime);
                gpsCheckType = config.optInt("gpsCheckType", gpsCheckType);

                continueColTime = config.optInt("ctime", continueColTime);

                try {
                    // getString throws on a missing key and parseFloat throws on non-numeric text;
                    // both are swallowed and the speed stays 0.0. For example, "12.5" gives 12.5f,
                    // and "abc" leaves 0.0.
                    mutationSpeed = Float.parseFloat(config.getString("mutationspeed"));
                } catch (Exception e) {
                }
                try {
                    // Handled the same way as above, under this exact key spelling.
                    mutationMaxSpeed = Float.parseFloat(config.getString("mutaionmaxspeed"));
                } catch (Exception e) {
                }
                locScene = config.optInt("locScene", locScene);
                locConfidence = config.optInt("locConfidence", locConfidence);

                // The Bluetooth settings come from top-level keys of this same object and fall
                // back to -1 and 3000 when those keys are absent.
                blueInfo = new BluetoothColInfo();
                blueInfo.subDeviceType = config.optInt("subDeviceType", blueInfo.subDeviceType);
                blueInfo.interval = config.optInt("interval", blueInfo.interval);
            }
        } catch (Exception e) {
            Logger.reportError(e);
        }
    }

    @Override
    public String toString() {
        return "StgyInfo{" +
                "type=" + type +
                ", cacheType=" + cacheType +
                ", scene=" + scene +
                ", hasCity=" + hasCity +
                ", areaaInfo=" + areaInfo.toString() +
                ", gpsLoseTime=" + loseTime +
                ", gpsCheckType" + gpsCheckType +
                ", continueColTime=" + continueColTime +
                ", mutationSpeed=" + mutationSpeed +
                ", mutationMaxSpeed=" + mutationMaxSpeed +
                ", locScene=" + locScene +
                ", locConfidence=" + locConfidence +
                ", blueInfo=" + blueInfo.toString() +
                '}';
    }
}
