/*
 * Exposes NlpManagerProxy's geocoding and reverse geocoding through a singleton that is built on
 * the first getInstance call. The constructor checks the context and productName, initialises the
 * proxy with the application context, then starts or stops locating according to the shared
 * location config. Each overload that takes locTime first writes a throttled LogHolder record
 * keyed by time and locTime. It then falls through to its plain overload, which forwards straight
 * to the proxy. The time and key of the last record for each kind of call are instance state
 * shared by all callers.
 */
package com.amap.android.location;

import android.content.Context;
import android.location.Address;

import com.amap.android.location.proxy.NlpManagerProxy;
import com.amap.android.location.c.LocationConstants;
import com.amap.location.support.AppHub;
import com.amap.location.support.log2.LogHolder;
import com.amap.location.support.util.LocationFormatter;

import java.util.List;
import java.util.Locale;

/**
 * 地理编码与逆地理编码管理类。
 */
public class GeocodeManager {
    // 反地址解析时间控制
    private long lastReverseTime;
    // 地址解析时间控制
    private long lastGeocodeTime;

    /**
     * Holds the application context rather than the caller's, so the long-lived singleton does not
     * keep the caller's component reachable; its package name is sent with each reverse geocode.
     */
    private Context appContext = null;
    /**
     * Empty until the first keyed reverse call is logged; after that, a different non-empty
     * locTime forces a new record whatever the elapsed time.
     */
    private String lastReverseKey = "";
    private String lastGeocodeKey = "";

    /**
     * 获取GeocodeManager实例对象。
     */
    public static synchronized GeocodeManager getInstance(Context context, AmapConfig config) {
        // Later calls return the first instance and ignore their arguments, so a different config
        // passed later is neither checked nor applied.
        if (instance == null) {
            instance = new GeocodeManager(context, config);
        }
        return instance;
    }

    private static GeocodeManager instance;

    /**
     * If either check throws, instance stays null and the next getInstance call tries again.
     */
    private GeocodeManager(Context context, AmapConfig config) {
        if (context == null) {
            throw new RuntimeException("GeocodeManager getInstance context is null");
        }

        if (config == null) {
            throw new RuntimeException("GeocodeManager param config is null");
        }

        String productName = config.productName;
        // Accepts only the six PRODUCT_ values, ignoring case; an empty name or any other string
        // such as "foo" fails.
        if (LocationFormatter.isEmpty(productName) || (!productName.equalsIgnoreCase(AmapConfig.PRODUCT_HONOR)
                && !productName.equalsIgnoreCase(AmapConfig.PRODUCT_HUAWEI)
                && !productName.equalsIgnoreCase(AmapConfig.PRODUCT_MI)
                && !productName.equalsIgnoreCase(AmapConfig.PRODUCT_SAMSUNG)
                && !productName.equalsIgnoreCase(AmapConfig.PRODUCT_VIVO)
                && !productName.equalsIgnoreCase(AmapConfig.PRODUCT_OPPO))) {
            throw new RuntimeException("GeocodeManager param productName is error!");
        }

        appContext = context.getApplicationContext();
        // The proxy is initialised before refreshEngine issues start or stop to the same proxy.
        NlpManagerProxy.getInstance().init(appContext, config);

        refreshEngine();
    }

    /**
    * 反地址解析（基于经纬度对应的地址）。
    * @param latitude 纬度。
    * @param longitude 经度。
    * @param maxResults 解析结果最大个数。
    * @param locale 语言环境。
    * @param addrList 解析结果。
    * @return String处理结果。
    */
    public String reverseGeocode(double latitude, double longitude, int maxResults, Locale locale,
                                 List<Address> addrList) {
        // Only this path adds the host package name; geocode sends no package name.
        return NlpManagerProxy.getInstance().reverseGeocode(latitude, longitude, maxResults, locale, addrList, appContext.getPackageName());
    }

    /**
     * 反地址解析（基于经纬度对应的地址）。
     * @param latitude 纬度。
     * @param longitude 经度。
     * @param maxResults 解析结果最大个数。
     * @param locale 语言环境。
     * @param addrList 解析结果。
     * @param locTime 上报标识。
     * @return String处理结果。
     */
    public String reverseGeocode(double latitude, double longitude, int maxResults, Locale locale,
                                 List<Address> addrList, String locTime) {

        boolean enter = false;
        // Only a non-empty locTime that differs from the last logged key sets enter; an empty
        // locTime never forces a record.
        if (!LocationFormatter.isEmpty(locTime) && !locTime.equals(lastReverseKey)) {
            enter = true;
        }

        long currentTime = System.currentTimeMillis();
        // A negative defaultTimeout turns this logging off entirely; zero or more enables it.
        if (LocationConstants.defaultTimeout >= 0) {
            // 超过间隔或标识变化时记录本次调用
            if (currentTime - lastReverseTime > LocationConstants.defaultTimeout || enter) {
                // Example with defaultTimeout 5000: a call at 0 ms with key "a" is logged. A call
                // at 3000 ms with "a" is not logged, one at 3000 ms with "b" is, and one at 6000
                // ms with "a" is logged by time.
                LogHolder.write(300010, (new StringBuilder()).append(System.currentTimeMillis()).append(",").append(locTime).toString().getBytes());
                // Time and key are updated together, so the next comparison uses the last key that
                // was logged, not the last one seen.
                lastReverseTime = currentTime;
                lastReverseKey = locTime;
            }
        }

        // The lookup runs whether or not a record was written.
        return reverseGeocode(latitude, longitude, maxResults, locale, addrList);
    }

    /**
     * 根据输入的地址描述，在给定的矩形范围内获得相应的位置。
     * @param locName 名称。
     * @param lowerLeftLatitude 左下角纬度。
     * @param lowerLeftLongitude 左下角经度。
     * @param upperRightLatitude 右上角纬度。
     * @param upperRightLongitude 右上角经度。
     * @param maxResults 最大返回的结果数。
     * @param locale 语言环境。
     * @param addrList 解析结果。
     * @return String处理结果。
     */
    public String geocode(String locName, double lowerLeftLatitude, double lowerLeftLongitude, double upperRightLatitude,
                          double upperRightLongitude, int maxResults, Locale locale, List<Address> addrList) {
        return NlpManagerProxy.getInstance().geocode(locName, lowerLeftLatitude, lowerLeftLongitude, upperRightLatitude, upperRightLongitude, maxResults,
                locale, addrList);
    }

    /**
     * 根据输入的地址描述，在给定的矩形范围内获得相应的位置。
     * @param locName 名称。
     * @param lowerLeftLatitude 左下角纬度。
     * @param lowerLeftLongitude 左下角经度。
     * @param upperRightLatitude 右上角纬度。
     * @param upperRightLongitude 右上角经度。
     * @param maxResults 最大返回的结果数。
     * @param locale 语言环境。
     * @param addrList 解析结果。
     * @param locTime 上报标识。
     * @return String处理结果。
     */
    public String geocode(String locName, double lowerLeftLatitude, double lowerLeftLongitude, double upperRightLatitude,
                          double upperRightLongitude, int maxResults, Locale locale, List<Address> addrList, String locTime) {
        boolean enter = false;
        // This throttle works like the one in reverseGeocode but keeps its own key and time, so
        // the two kinds of call do not suppress each other's records.
        if (!LocationFormatter.isEmpty(locTime) && !locTime.equals(lastGeocodeKey)) {
            enter = true;
        }

        long currentTime = System.currentTimeMillis();
        if (LocationConstants.defaultTimeout >= 0) {
            // 超过间隔或标识变化时记录本次调用
            if (currentTime - lastGeocodeTime > LocationConstants.defaultTimeout || enter) {
                LogHolder.write(300009, (new StringBuilder()).append(System.currentTimeMillis()).append(",").append(locTime).toString().getBytes());
                lastGeocodeTime = currentTime;
                lastGeocodeKey = locTime;
            }
        }
        return geocode(locName, lowerLeftLatitude, lowerLeftLongitude, upperRightLatitude, upperRightLongitude, maxResults, locale, addrList);
    }

    /**
     * 根据配置启动或停止定位。
     */
    private void refreshEngine() {

        // Any exception from the config read or the proxy is swallowed, so construction still
        // succeeds and locating stays in its previous state.
        try {
            boolean locationEnabled = AppHub.getInstance().getLocationConfig().isLocationEnabled();
            if (locationEnabled)
                NlpManagerProxy.getInstance().startLocating();
            else
                NlpManagerProxy.getInstance().stopLocating();
        } catch (Exception e) {
        }
    }
}
