package com.amap.location.fps;

/**
 * Read-only view of sensing settings. setActive is the only mutator, so isActive can change
 * between calls.
 */
public interface SensorConfig {
  boolean isWifiEnabled();

  boolean isCellEnabled();

  int getTimeout();

  int getInterval();

  int getRetryCount();

  int getMaxRetries();

  boolean isCacheEnabled();

  boolean isActive();

  boolean isDebug();

  boolean isFilter();

  boolean isSupported();

  long getStartTime();

  long getEndTime();

  long getLastTime();

  long getFirstTime();

  int getWifiCount();

  double getRatio();

  long getWaitTime();

  int getScanCount();

  boolean isStable();

  boolean isValid();

  boolean isReady();

  boolean isOpen();

  boolean isClosed();

  void setActive(boolean active);

  /** A high-frequency request scans afresh first. */
  default boolean isHighFreqScanNeeded() {
    return isOpen();
  }

  /** The first request scans afresh first. */
  default boolean isStartScanNeeded() {
    return isReady();
  }

  /** A request after a removal scans afresh first. */
  default boolean isRestartScanNeeded() {
    return isClosed();
  }
}
