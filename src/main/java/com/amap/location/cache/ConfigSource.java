package com.amap.location.cache;

/** The offline settings from the cloud config, read through ConfigHolder. */
public interface ConfigSource {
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

    int getCacheLimit();
}
