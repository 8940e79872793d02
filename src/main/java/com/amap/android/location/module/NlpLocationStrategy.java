/*
 * Supplies sensor-collection settings through the SensorConfig getters, and most of them return
 * fixed constants. Three values can change at run time: the active flag through setActive, and two
 * intervals that updateFromCloud adjusts and that getLastTime and getMaxRetries read back. Two
 * flags defer to the LocationConfig given to the constructor and fall back to true when it is
 * null.
 */
package com.amap.android.location.module;

import com.amap.android.location.proxy.LocationConfig;
import com.amap.location.fps.SensorConfig;
import com.amap.location.support.log.Logger;

import java.util.Random;

import org.json.JSONObject;

public class NlpLocationStrategy implements SensorConfig {
    private LocationConfig config;
    /**
     * Read back through getLastTime. It starts at 20000, and updateFromCloud replaces it, jitter
     * included.
     */
    private int forceIntervalMs = 20000;
    /**
     * Read back through getMaxRetries. updateFromCloud overwrites it only when the cellFresh key
     * is present.
     */
    private int cellFreshMs = 10000;
    /**
     * Set by setActive and reported by isActive. It starts on.
     */
    private boolean enabled = true;

    @Override
    public boolean isWifiEnabled() {
        return true;
    }

    @Override
    public boolean isCellEnabled() {
        return true;
    }

    @Override
    public int getTimeout() {
        return 20000;
    }

    @Override
    public int getInterval() {
        return 300000;
    }

    @Override
    public int getRetryCount() {
        return 15000;
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public boolean isFilter() {
        return true;
    }

    @Override
    public boolean isActive() {
        return this.enabled;
    }

    @Override
    public void setActive(boolean active) {
        this.enabled = active;
    }

    @Override
    public long getStartTime() {
        return 5000;
    }

    @Override
    public long getEndTime() {
        return Long.MAX_VALUE;
    }

    @Override
    public int getMaxRetries() {
        return this.cellFreshMs;
    }

    @Override
    public long getFirstTime() {
        return 20000;
    }

    @Override
    public long getWaitTime() {
        return 10000;
    }

    @Override
    public long getLastTime() {
        return this.forceIntervalMs;
    }

    @Override
    public int getScanCount() {
        return 360;
    }

    @Override
    public int getWifiCount() {
        return 43200000;
    }

    @Override
    public boolean isCacheEnabled() {
        LocationConfig locationConfig = this.config;
        if (locationConfig != null) {
            return locationConfig.isEnableCellular();
        }
        return true;
    }

    @Override
    public boolean isSupported() {
        LocationConfig locationConfig = this.config;
        if (locationConfig != null) {
            return locationConfig.isEnableCache();
        }
        return true;
    }

    @Override
    public double getRatio() {
        return 0.618d;
    }

    @Override
    public boolean isStable() {
        return true;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    public NlpLocationStrategy(LocationConfig locationConfig) {
        this.config = locationConfig;
    }

    /**
     * Applies cloud settings without throwing. A null json fails inside the try and is only
     * logged, so both fields keep their values.
     */
    public void updateFromCloud(JSONObject json) {
        try {
            int optInt = json.optInt("rd", 0);
            // A positive rd becomes a random jitter from 1 to rd: rd 5000 gives nextInt(5000) in
            // 0..4999, plus 1, so 1..5000. A zero or negative rd is added unchanged.
            if (optInt > 0) {
                optInt = new Random().nextInt(optInt) + 1;
            }
            // When forceInterval is absent the current value is the default, so the jitter goes on
            // top of the previous interval: 20000 with a jitter of 300 becomes 20300, and the next
            // such call adds again.
            this.forceIntervalMs = json.optInt("forceInterval", this.forceIntervalMs) + optInt;
            Logger.verbose("NlpLocationStrategy", "云控配置强制在线请求间隔:" + this.forceIntervalMs);
            this.cellFreshMs = json.optInt("cellFresh", this.cellFreshMs);
        } catch (Exception e) {
            Logger.debugThrowable("NlpLocationStrategy", e);
        }
    }
}
