/*
 * Process-wide static store of the values HeaderBuilder serialises. Setters ignore null, and
 * string getters never return null. Several getters are lazy: while their field is empty and an
 * Adapter has been set, they fetch a value from it and keep it, so a non-empty value is never
 * replaced by a later adapter. getSdkLevel, getTimestamp and getFallbackValues instead consult the
 * adapter on every call when one is set.
 */
package com.amap.location.support.header;

import com.amap.location.support.device.Adapter;
import com.amap.location.support.util.LocationFormatter;

/**
 * The Class HeaderConfig. 头部字段的取值，未设置的字段从 adapter 中读取
 */

public class HeaderConfig {
    /**
     * Stores the argument as given, including null, since this setter has no null check.
     */
    public static void setSdkVersion(String str) {
        HeaderConfig.sdkVersion = str;
    }

    /**
     * Stays -1 until setSdkType is called, and HeaderBuilder rejects any negative value, so a type
     * of 0 or more must be set before building.
     */
    private static volatile byte sdkType = -1;
    private static volatile String productId = "";
    private static volatile String productVersion = "";


    private static volatile String appKey = "";
    private static volatile String packageName = "";

    private static volatile String imei = "";
    private static volatile String mac = "";
    private static volatile String bssid = "";
    private static volatile String ssid = "";
    private static volatile String androidId = "";
    private static volatile String model = "";
    private static volatile String brand = "";
    private static volatile String osVersion = "";
    private static volatile String manufacturer = "";
    private static volatile String extraInfo = "";
    private static volatile String hardware = "";
    private static volatile String board = "";
    private static volatile String bootloader = "";
    private static volatile int sdkLevel = 0;
    private static volatile String locale = "";
    private static volatile long timestamp = 0;
    private static volatile String region = "";
    /**
     * Returned by getFallbackValues when no adapter is set; with three empty entries,
     * getCombinedInfo passes its length check and yields "," followed by the imei.
     */
    private static String[] fallbackValues = {"", "", ""};
    private static volatile String combinedInfo = "";

    private static Adapter adapter;

    private static volatile String reserved1 = "";
    private static volatile String reserved2 = "";
    private static volatile String reserved3 = "";
    private static volatile String reserved4 = "";
    private static volatile String reserved5 = "";
    private static volatile String reserved6 = "";
    private static volatile String reserved7 = "";
    private static volatile String reserved8 = "";
    private static volatile String reserved9 = "";
    private static volatile String reserved10 = "";
    private static volatile String reserved11 = "";
    private static volatile String reserved12 = "";
    private static volatile String reserved13 = "";
    private static volatile String reserved14 = "";
    private static volatile String reserved15 = "";
    private static volatile String reserved16 = "";
    private static volatile String reserved17 = "";
    private static volatile String reserved18 = "";
    private static volatile String sdkVersion = "5.3";
    private static volatile String reserved19 = "0";

    private static final Object lock = new Object();

    public static byte getSdkType() {
        return sdkType;
    }

    public static void setSdkType(byte sdkType) {
        HeaderConfig.sdkType = sdkType;
    }

    /**
     * Maps sdkType 0 to 7 to fixed names; any other value, including the initial -1, yields
     * "unknow".
     */
    public static String getSdkName() {
        String sdk;
        switch (sdkType) {
            case 0:
                sdk = "amapsdk";
                break;
            case 1:
                sdk = "flp";
                break;
            case 2:
                sdk = "nlp";
                break;
            case 3:
                sdk = "autosdk";
                break;
            case 4:
                sdk = "opensdk";
                break;
            case 5:
                sdk = "manu";
                break;
            case 6:
                sdk = "baseon";
                break;
            case 7:
                sdk = "nlp-sdk";
                break;
            default:
                sdk = "unknow";
                break;
        }
        return sdk;
    }

    public static String getProductId() {
        return nonNull(productId);
    }

    public static void setProductId(String productId) {
        if (productId != null) {
            HeaderConfig.productId = productId;
        }
    }

    public static String getProductVersion() {
        return nonNull(productVersion);
    }

    public static void setProductVersion(String productVersion) {
        if (productVersion != null) {
            HeaderConfig.productVersion = productVersion;
        }
    }

    public static String getAppKey() {
        return nonNull(appKey);
    }

    public static void setAppKey(String appKey) {
        if (appKey != null) {
            HeaderConfig.appKey = appKey;
        }
    }

    public static String getPackageName() {
        return nonNull(packageName);
    }

    public static void setPackageName(String packageName) {
        if (packageName != null) {
            HeaderConfig.packageName = packageName;
        }
    }

    /**
     * 如果设置了一次，将会缓存到内存中
     */
    public static String getImei() {
        // Falls back to adapter.getPackageName(); an empty or null adapter result leaves the field
        // empty, so the next call queries the adapter again.
        if (isEmpty(imei) && adapter != null) {
            imei = adapter.getPackageName();
        }
        return nonNull(imei);
    }

    public static void setImei(String imei) {
        if (imei != null) {
            HeaderConfig.imei = imei;
        }
    }

    public static String getMac() {
        return nonNull(mac);
    }

    public static void setMac(String mac) {
        if (mac != null) {
            HeaderConfig.mac = mac;
        }
    }

    public static void setBssid(String bssid) {
        if (bssid != null) {
            HeaderConfig.bssid = bssid;
        }
    }

    public static String getSsid() {
        return nonNull(ssid);
    }

    public static void setSsid(String ssid) {
        if (ssid != null) {
            HeaderConfig.ssid = ssid;
        }
    }

    /**
     * 如果设置了一次，将会缓存到内存中
     */
    public static String getAndroidId() {
        // When empty, the field is filled from adapter.getImei().
        if (isEmpty(androidId) && adapter != null) {
            androidId = adapter.getImei();
        }
        return nonNull(androidId);
    }

    public static void setAndroidId(String androidId) {
        // Empty input, or input equal to the current model, is ignored. Otherwise the value is
        // stored as model and passed to adapter.setTid.
        if (isEmpty(androidId) || androidId.equals(HeaderConfig.model)) {
            return;
        }

        // getModel reads the same field, so a value set here is what getModel returns afterwards,
        // and getModel stops asking adapter.getTid.
        if (adapter != null) {
            adapter.setTid(androidId);
        }
        HeaderConfig.model = androidId;
    }

    /**
     * 如果设置了一次，将会缓存到内存中
     */
    public static String getModel() {
        // When empty, the field is filled from adapter.getTid(); setAndroidId writes this same
        // field.
        if (isEmpty(model) && adapter != null) {
            model = adapter.getTid();
        }
        return nonNull(model);
    }

    /**
     * 如果设置了一次，将会缓存到内存中
     */
    public static String getBrand() {

        // When empty, the field is filled from adapter.getAdiu(); setModel writes this same field
        // and so overrides any cached value.
        if (isEmpty(brand) && adapter != null) {
            brand = adapter.getAdiu();
        }
        return nonNull(brand);
    }

    public static void setModel(String model) {
        // Empty input, or input equal to the current brand, is ignored. Otherwise the value is
        // stored as brand and passed to adapter.setAdiu.
        if (isEmpty(model) || model.equals(brand)) {
            return;
        }

        if (adapter != null) {
            adapter.setAdiu(model);
        }

        HeaderConfig.brand = model;
    }

    /**
     * 如果设置了一次，将会缓存到内存中
     */
    public static String getOsVersion() {
        // When empty, the field is filled from adapter.getOaid().
        if (isEmpty(osVersion) && adapter != null) {
            osVersion = adapter.getOaid();
        }

        return nonNull(osVersion);
    }

    /**
     * 如果设置了一次，将会缓存到内存中
     */
    public static String getManufacturer() {
        // When empty, the field is filled from adapter.getImsi().
        if (isEmpty(manufacturer) && adapter != null) {
            manufacturer = adapter.getImsi();
        }
        return nonNull(manufacturer);
    }

    public static String getExtraInfo() {
        // Filled from adapter.getSerial() when empty; a prior setExtraInfo with a non-empty value
        // stops that lookup.
        if (isEmpty(extraInfo) && adapter != null) {
            extraInfo = adapter.getSerial();
        }
        return nonNull(extraInfo);
    }

    public static void setExtraInfo(String str) {
        if (str != null) {
            HeaderConfig.extraInfo = str;
        }
    }

    /**
     * 如果设置了一次，将会缓存到内存中
     */
    public static String getHardware() {
        // Filled from adapter.getModel() when empty; HeaderBuilder later cuts the value to 16
        // characters.
        if (isEmpty(hardware) && adapter != null) {
            hardware = adapter.getModel();
        }
        return nonNull(hardware);
    }

    /**
     * 如果设置了一次，将会缓存到内存中
     */
    public static String getBoard() {
        // When empty, the field is filled from adapter.getBrand().
        if (isEmpty(board) && adapter != null) {
            board = adapter.getBrand();
        }
        return nonNull(board);
    }

    /**
     * 如果设置了一次，将会缓存到内存中
     */
    public static String getBootloader() {
        // Filled from adapter.getManufacturer() when empty; HeaderBuilder later cuts the value to
        // 16 characters.
        if (isEmpty(bootloader) && adapter != null) {
            bootloader = adapter.getManufacturer();
        }

        return nonNull(bootloader);
    }

    public static int getSdkLevel() {
        // Not cached: with an adapter, every call re-reads the level and overwrites the field;
        // without one, the last stored value, initially 0, is returned.
        if (adapter != null) {
            sdkLevel = adapter.getSdkLevel();
        }

        return sdkLevel;
    }

    /**
     * 如果设置了一次，将会缓存到内存中
     */
    public static String getLocale() {
        // When empty, the field is filled from adapter.getOsRelease().
        if (isEmpty(locale) && adapter != null) {
            locale = adapter.getOsRelease();
        }
        return nonNull(locale);
    }

    public static long getTimestamp() {
        // Same pattern as getSdkLevel, reading adapter.getMacAsLong() on every call, with 0 as the
        // initial value.
        if (adapter != null) {
            timestamp = adapter.getMacAsLong();
        }
        return timestamp;
    }

    /**
     * 如果设置了一次，将会缓存到内存中
     */
    public static String getRegion() {
        // When empty, the field is filled from adapter.getMacAddress().
        if (isEmpty(region) && adapter != null) {
            region = adapter.getMacAddress();
        }
        return nonNull(region);
    }

    public static String[] getFallbackValues() {
        // With an adapter, its getVersionInfo() result is returned as is, which may be null or
        // shorter than three entries; getCombinedInfo checks for both.
        if (adapter != null) {
            return adapter.getVersionInfo();
        }

        return fallbackValues;
    }

    /**
     * Gets the adapter.
     *
     * @return the adapter
     */
    public static Adapter getAdapter() {
        return adapter;
    }

    public static String getCombinedInfo() {
        // Built once: for example, values {"a","b","c"} with imei "x" give "ca,x", and values[1]
        // is not used.
        if (LocationFormatter.isEmpty(combinedInfo)) {
            String[] values = getFallbackValues();
            // On a null or short array the still-empty value is returned without caching, so the
            // next call tries again.
            if (values == null || values.length < 3) {
                return combinedInfo;
            }

            combinedInfo = values[2] + values[0] + "," + getImei();
        }
        return combinedInfo;
    }

    /**
     * Sets the adapter.
     *
     * @param adapter the new adapter
     */
    public static void setAdapter(Adapter adapter) {
        // Fields already filled keep their values; only empty fields and the per-call values are
        // read from the new adapter.
        HeaderConfig.adapter = adapter;
    }

    private static boolean isEmpty(String str) {
        if (str == null || str.length() == 0) {
            return true;
        } else {
            return false;
        }
    }

    private static String nonNull(String in) {
        return in == null ? "" : in;
    }
}
