/*
 * Declares the device values the request header needs: identifiers, build and OS details, and the
 * MAC both as a string and as a long. Only tid and adiu have setters, so only those two can be
 * written back.
 */
package com.amap.location.support.device;

/**
 * Supplies the device fields of the request header that were not set on HeaderConfig.
 */
public interface Adapter {

    String getPackageName();

    String getImei();

    String getTid();

    void setTid(String tid);

    String getAdiu();

    void setAdiu(String adiu);

    String getOaid();

    String getImsi();

    String getSerial();

    String getModel();

    String getBrand();

    String getManufacturer();

    int getSdkLevel();

    String getOsRelease();

    long getMacAsLong();

    String getMacAddress();

    String[] getVersionInfo();
}
