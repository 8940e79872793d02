/*
 * Plain settings holder passed to both managers' getInstance. Their constructors reject it unless
 * productName matches a PRODUCT_ constant, ignoring case, and then hand it to
 * NlpManagerProxy.init.
 */
package com.amap.android.location;

/**
 * 定位与地理编码配置类。
 */
public class AmapConfig {
    /*使用SDK的手机生产厂商名称，请使用相应定义的字段之一*/

    public static final String PRODUCT_HUAWEI = "huaweisdk";
    /**
     * Matching against these constants ignores case, so "MISDK" is accepted as well as "misdk".
     */
    public static final String PRODUCT_MI = "misdk";
    public static final String PRODUCT_SAMSUNG = "samsungsdk";
    public static final String PRODUCT_VIVO = "vivosdk";
    public static final String PRODUCT_HONOR = "honorsdk";
    public static final String PRODUCT_OPPO = "opposdk";

    /**
     * 使用SDK的手机生产厂商名称
     */
    public String productName = "";
    /**
     * @deprecated 该参数已弃用。
     */
    @Deprecated
    public boolean offLocEnable = true;
    /**
     * 是否启用逆地理解析功能，默认关闭。
     */
    public boolean needReverseGeo = false;

    /**
     * 逆地理解析结果是否放入Address中，默认关闭。
     */
    public boolean reverseGeoToAddress = false;

    /**
     * 获取位置的最大等待时间
     */
    public int maxSyncWaitTime = 25000;
    /**
     * 逆地理解析重试次数，默认为1。
     */
    public int maxReverseRetryTimes = 1;
}
