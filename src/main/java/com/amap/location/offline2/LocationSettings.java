/*
 * Each default method renames a raw setting, so implementations only supply the raw getters.
 * Several mappings cross meanings: the download limits come from getRetryCount and getBatchSize,
 * and the clear interval comes from getTimeout.
 */
package com.amap.location.offline2;

/**
 * The offline settings as the cloud config holds them (cache.ConfigHolder's defaults implement
 * them). The offline engine reads them under the names of what they govern, the defaults below.
 */
public interface LocationSettings {
    boolean isEnabled();

    long getTimeout();

    boolean isCollecting();

    int getMaxCount();

    int getMinCount();

    int getRetryCount();

    int getBatchSize();

    int getMaxSize();

    boolean isUploadEnabled();

    float getRatio();

    int getLimit();

    float getThreshold();

    int getInterval();

    int getPeriod();

    boolean isDebug();

    default boolean isAvailable() {
        return isEnabled();
    }

    default boolean isRawLogEnabled() {
        return isDebug();
    }

    /** Fixes less accurate than this (metres) don't correct the cache. */
    default int getRecordAccuracyLimit() {
        // The float threshold is truncated, so 49.9 becomes 49.
        return (int) getThreshold();
    }

    default boolean isCacheClearEnabled() {
        // A timeout of 0 or less turns clearing off; otherwise the same value serves as the
        // interval in days.
        return getTimeout() > 0;
    }

    /** Days between full clears of the offline cache. */
    default long getCacheClearInterval() {
        return getTimeout();
    }

    /** Downloads start by themselves on Wi-Fi. */
    default boolean isWifiDownloadEnabled() {
        return isCollecting();
    }

    /** Downloads a day on any network. */
    default int getDownloadLimit() {
        return getRetryCount();
    }

    /** Downloads a day on mobile data. */
    default int getMobileDownloadLimit() {
        return getBatchSize();
    }
}
