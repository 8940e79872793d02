/*
 * Supplies a fixed LocationConfig: every signal source and the cache are enabled, reverse
 * geocoding is off, the channel is nlp and the mode is 0. Only two values change at run time,
 * through the setters. The per-product subclasses override nothing but getProductName.
 */
package com.amap.android.location.config;

import com.amap.android.location.proxy.LocationConfig;

/**
 * The facade's settings for a product; the product classes differ only in their name. The key,
 * signing secret and licence are the host's and none is known here, so they stay empty.
 */
public class DefaultNlpConfig implements LocationConfig {
    /**
     * 25000 until setMaxSyncWaitTime replaces it. getMaxCacheSize returns this value.
     */
    private int maxSyncWaitTime = 25000;
    /**
     * 1 until setMaxReverseRetryTimes replaces it. getTimeout returns this value.
     */
    private int maxReverseRetryTimes = 1;

    @Override
    public boolean isEnableWifi() {
        return true;
    }

    @Override
    public boolean isEnableGps() {
        return true;
    }

    @Override
    public boolean isEnableCellular() {
        return true;
    }

    @Override
    public boolean isEnableCache() {
        return true;
    }

    @Override
    public boolean isEnableSensor() {
        return true;
    }

    /** The geocode HTTP timeout. */
    @Override
    public int getMaxCacheSize() {
        return maxSyncWaitTime;
    }

    @Override
    public boolean isReverseGeoToAddress() {
        return false;
    }

    @Override
    public boolean isNeedReverseGeo() {
        return false;
    }

    @Override
    public void setMaxSyncWaitTime(int maxSyncWaitTime) {
        this.maxSyncWaitTime = maxSyncWaitTime;
    }

    @Override
    public void setMaxReverseRetryTimes(int maxReverseRetryTimes) {
        this.maxReverseRetryTimes = maxReverseRetryTimes;
    }

    /** The geocode retries. */
    @Override
    public int getTimeout() {
        return maxReverseRetryTimes;
    }

    @Override
    public String getChannel() {
        return "nlp";
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }

    /**
     * Always 0; a subclass must override this to report another mode.
     */
    @Override
    public int getLocationMode() {
        return 0;
    }

    @Override
    public String getKey() {
        return "";
    }

    @Override
    public String getProductName() {
        return "";
    }

    @Override
    public String getPackageSignature() {
        return "";
    }

    /** Identifier reads (IMEI, IMSI, MAC) stay off. */
    @Override
    public boolean isOverseas() {
        return false;
    }
}
