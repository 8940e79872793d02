/*
 * Pairs a Wi-Fi scan list with the wall-clock ms at which it was read. The list field is public
 * and can be replaced; the time is fixed at construction.
 */
package com.baidu.location.provider;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 * The access points of one Wi-Fi scan and the wall-clock time it was read, in ms.
 */
public class WifiScanResult {
    public List<ScanResult> wifiList;
    private final long scanTime;

    public WifiScanResult(List<ScanResult> wifiList, long scanTime) {
        // The caller's list is kept as given, not copied.
        this.wifiList = wifiList;
        this.scanTime = scanTime;
    }

    public long getScanTime() {
        return scanTime;
    }
}
