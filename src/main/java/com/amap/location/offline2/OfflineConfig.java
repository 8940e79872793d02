/*
 * Plain holder filled by the caller. OfflineScheduler copies brand, model, manufacturer,
 * androidId, sdkType, productId and productVersion into each download body. useHttps is static and
 * shared by all instances, unlike the other fields.
 */
package com.amap.location.offline2;

/**
 * Settings of the offline engine: who asks (device and product fields, sent with the download),
 * the coordinate system of the results and, for coordType 4, the converter applied to them.
 */
public class OfflineConfig {
    /** Cloud "offlinehttps": the download endpoint is called over HTTPS. */
    public static boolean useHttps = true;

    public boolean enabled = true;
    public int coordType;
    public Converter converter;
    public String brand;
    public String androidId;
    public String manufacturer;
    public String model;
    public byte sdkType;
    public String productId;
    public String productVersion;
    public String[] providerClassNames;
    public boolean realTimeEnabled;

    /** Takes and returns {lng, lat}. */
    public interface Converter {
        double[] convert(double[] lngLat);
    }
}
