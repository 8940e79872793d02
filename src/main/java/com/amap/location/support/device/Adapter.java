package com.amap.location.support.device;

/**
 * Supplies the device fields of the request header that were not set on HeaderConfig.
 */
public interface Adapter {

    String getImei();

    String getAndroidId();

    String getModel();

    void setModel(String model);

    String getBrand();

    void setBrand(String brand);

    String getOsVersion();

    String getManufacturer();

    String getExtraInfo();

    String getHardware();

    String getBoard();

    String getBootloader();

    int getSdkLevel();

    String getLocale();

    long getTimestamp();

    String getRegion();

    String[] getFallbackValues();
}
