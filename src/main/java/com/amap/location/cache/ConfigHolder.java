/*
 * Holds process-wide static configuration: a cache store, a replaceable config source, and one
 * LocationSettings view built once at class load. That view, DelegatingConfig, reads whichever
 * source is set at the moment of each call, so setSource takes effect on the next read without
 * replacing the object that getDefaults returns. With no source set, each getter returns a fixed
 * built-in value.
 */
package com.amap.location.cache;

import com.amap.location.offline2.LocationSettings;

public class ConfigHolder {

  private static CacheStore store;
  private static ConfigSource source;
  /**
   * Created once and never caches source values, so callers may keep this reference across
   * setSource calls.
   */
  private static LocationSettings defaults = new DelegatingConfig();

  public static CacheStore getStore() {
    return store;
  }

  public static ConfigSource getSource() {
    return source;
  }

  public static LocationSettings getDefaults() {
    return defaults;
  }

  /**
   * Passing null makes every DelegatingConfig getter fall back to its built-in value again.
   */
  public static void setSource(ConfigSource source) {
    ConfigHolder.source = source;
  }

  // Reads from the current source, falling back to built-in values when none is set
  private static class DelegatingConfig implements LocationSettings {

    @Override
    public boolean isEnabled() {
      // Each getter reads the static source field afresh: after setSource(s) this returns
      // s.isEnabled(), and after setSource(null) it returns true.
      return source != null ? source.isEnabled() : true;
    }

    @Override
    public long getTimeout() {
      return source != null ? source.getTimeout() : 0;
    }

    @Override
    public boolean isCollecting() {
      return source != null ? source.isCollecting() : false;
    }

    @Override
    public int getMaxCount() {
      return source != null ? source.getMaxCount() : 6;
    }

    @Override
    public int getMinCount() {
      return source != null ? source.getMinCount() : 8;
    }

    @Override
    public int getRetryCount() {
      return source != null ? source.getRetryCount() : 10;
    }

    @Override
    public int getBatchSize() {
      return source != null ? source.getBatchSize() : 5;
    }

    @Override
    public int getMaxSize() {
      return source != null ? source.getMaxSize() : 100;
    }

    @Override
    public boolean isUploadEnabled() {
      return source != null ? source.isUploadEnabled() : false;
    }

    @Override
    public float getRatio() {
      return source != null ? source.getRatio() : 0.95f;
    }

    @Override
    public int getLimit() {
      return source != null ? source.getLimit() : 100;
    }

    @Override
    public float getThreshold() {
      return source != null ? source.getThreshold() : 1000.0f;
    }

    @Override
    public int getInterval() {
      return source != null ? source.getInterval() : 60;
    }

    @Override
    public int getPeriod() {
      return source != null ? source.getPeriod() : 16;
    }

    @Override
    public boolean isDebug() {
      return source != null ? source.isDebug() : false;
    }
  }
}
