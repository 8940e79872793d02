/*
 * Interface for reading the client's identity strings and its offline, Wi-Fi and cell switches;
 * implementations supply every value.
 */
package com.amap.location.info;

/** Who asks for locations: the client's identity and switches. */
public interface LocationInfo {
    String getAppKey();

    String getPackageName();

    String getDeviceId();

    String getVersion();

    String getCacheId();

    String getChannel();

    String getModel();

    boolean isOffline();

    boolean isWifiEnabled();

    boolean isCellEnabled();
}
