/*
 * Plain mutable holder of client identity, offline configuration, sensor settings and scan
 * switches. Wi-Fi and cell scanning default to on, and a Flags object is created with each
 * instance.
 */
package com.amap.location.fps;

import com.amap.location.locres.LocationScanner;
import com.amap.location.offline2.OfflineConfig;

public class LocationInfo {
  public String appKey;
  public String packageName;
  public String deviceId;
  public String sdkVersion;
  public String version;
  public String clientId;
  public OfflineConfig locator;
  public String channel;
  public String model;
  public String osVersion;
  public SensorConfig config;
  public boolean offline;
  public boolean enableWifi = true;
  public boolean enableCell = true;
  public Holder holder;
  public Flags flags = new Flags();

  public static class Holder {
    public LocationScanner scanner;
  }

  public static class Flags {
    /**
     * Flags start enabled; the other flags default to false and zero.
     */
    public boolean enabled = true;
    public boolean restart;
    public boolean stable;
    public int providerFlag;
  }

}
