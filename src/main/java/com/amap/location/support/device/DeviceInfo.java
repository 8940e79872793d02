/*
 * Static getters that fill each field of the collection upload's device info from a HeaderConfig
 * value, except the platform, which is the constant 1. Nothing is cached, so each call reads
 * HeaderConfig again.
 */
package com.amap.location.support.device;

import com.amap.location.support.header.HeaderConfig;

/** The device and product fields of the collection upload, from the request header's config. */
public class DeviceInfo {
    /** Android. */
    public static int getPlatform() {
        return 1;
    }

    public static byte getProductId() {
        // The product id is the SDK type byte.
        return HeaderConfig.getSdkType();
    }

    public static String getApi() {
        // The SDK level as a decimal string; level 29 gives "29".
        return String.valueOf(HeaderConfig.getSdkLevel());
    }

    public static String getToken() {
        return HeaderConfig.getAppKey();
    }

    public static String getIdfv() {
        // idfv carries the Android id.
        return HeaderConfig.getAndroidId();
    }

    public static String getDevice() {
        return HeaderConfig.getModel();
    }

    public static String getMac() {
        // getMac and getPhoneMac return the same string.
        return HeaderConfig.getMac();
    }

    public static String getChannel() {
        return HeaderConfig.getSdkName();
    }

    public static String getPhoneMac() {
        return HeaderConfig.getMac();
    }

    public static String getPackageName() {
        return HeaderConfig.getPackageName();
    }

    public static String getFingerprint() {
        // The fingerprint field carries the IMEI.
        return HeaderConfig.getImei();
    }

    public static String getVersion() {
        return HeaderConfig.getProductVersion();
    }

    public static String getAppName() {
        return HeaderConfig.getProductId();
    }
}
