/*
 * Interface for the settings the location engine reads: which sources and caching are on, limits,
 * timeout, channel, key, product and signature. It also has two setters that NlpManagerProxy.init
 * uses to push the sync-wait and reverse-retry limits into the chosen implementation.
 */
package com.amap.android.location.proxy;

/**
 * 初始化参数
 */
public interface LocationConfig {

    /**
     * 是否启用WIFI
     */
    boolean isEnableWifi();

    /**
     * 是否启用GPS
     */
    boolean isEnableGps();

    /**
     * 是否启用基站
     * @return true-启用 false-关闭
     */
    boolean isEnableCellular();

    /**
     * 是否启用缓存
     */
    boolean isEnableCache();

    /**
     * 是否启用传感器
     */
    boolean isEnableSensor();

    int getMaxCacheSize();

    /**
     * 是否反地理编码描述
     */
    boolean isReverseGeoToAddress();

    boolean isNeedReverseGeo();

    /**
     * 最大同步时间
     */
    void setMaxSyncWaitTime(int maxSyncWaitTime);

    /**
     * 设置最大反查重试次数
     */
    void setMaxReverseRetryTimes(int maxReverseRetryTimes);

    /**
     * 超时时间
     */
    int getTimeout();


    String getChannel();

    /**
     * 是否是调试模式
     */
    boolean isDebugMode();

    int getLocationMode();

    String getKey();

    String getProductName();

    String getPackageSignature();

    /**
     * SdkInitializer copies this value into DeviceInfoConfig.enabled, which decides how the
     * device-info adapter in the request header is set up.
     */
    boolean isOverseas();

}
