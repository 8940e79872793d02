/*
 * Connects location info to the cache settings in ConfigHolder. It wraps an fps LocationInfo as an
 * info LocationInfo and reads or writes cache data through the shared store. It returns null or a
 * default whenever no store or source is set.
 */
package com.amap.location.stats;

import com.amap.location.cache.CacheStore;
import com.amap.location.cache.ConfigHolder;
import com.amap.location.cache.ConfigSource;
import com.amap.location.info.LocationInfo;

import org.json.JSONObject;

public class ReportHelper {

  public static LocationInfo createLocationInfo(final com.amap.location.fps.LocationInfo info) {
    // The anonymous wrapper reads info's fields on every call instead of copying them, so later
    // changes to info show through; only the cache id comes from the store instead of from info.
    return new LocationInfo() {

      @Override
      public String getAppKey() {
        return info.appKey;
      }

      @Override
      public String getPackageName() {
        return info.packageName;
      }

      @Override
      public String getDeviceId() {
        return info.deviceId;
      }

      @Override
      public String getVersion() {
        return info.version;
      }

      @Override
      public String getCacheId() {
        return ReportHelper.getCacheId();
      }

      @Override
      public String getChannel() {
        return info.channel;
      }

      @Override
      public String getModel() {
        return info.model;
      }

      @Override
      public boolean isOffline() {
        return info.offline;
      }

      @Override
      public boolean isWifiEnabled() {
        return info.enableWifi;
      }

      @Override
      public boolean isCellEnabled() {
        return info.enableCell;
      }
    };
  }

  public static byte[] loadCache(boolean offline) {
    // Offline callers always get null without touching the store.
    if (!offline) {
      CacheStore store = ConfigHolder.getStore();
      if (store != null) {
        return store.load();
      }
    }
    return null;
  }

  public static void saveCache(JSONObject json) {
    CacheStore store = ConfigHolder.getStore();
    if (store != null) {
      store.save(json);
    }
  }

  public static String getCacheId() {
    CacheStore store = ConfigHolder.getStore();
    return store != null ? store.getId() : null;
  }

  public static int getCacheLimit() {
    ConfigSource source = ConfigHolder.getSource();
    // Falls back to 3 when no source has been set.
    return source != null ? source.getCacheLimit() : 3;
  }

}
