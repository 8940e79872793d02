package com.amap.location.signal;

/**
 * Settings of the signal layer, set once at start (SdkInitializer).
 */
public class SignalConfig {

    /**
     * Least time in milliseconds between two Wi-Fi scans that ScanTask starts; 0 leaves scans
     * unthrottled.
     */
    public static long scanIntervalMillis;
}
