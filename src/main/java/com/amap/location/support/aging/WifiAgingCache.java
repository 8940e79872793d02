/*
 * Aging cache for wifi readings, keyed by the connected flag plus the MAC, with RSSI as the level.
 * With freshEnabled, a reading not from the connected network always counts as changed and is
 * stamped with its scan time on the wall clock. The connected reading is stamped with now and
 * restamped only on an RSSI change. With the switch off, every reading ages by RSSI change alone.
 */
package com.amap.location.support.aging;

import com.amap.location.support.AppHub;
import com.amap.location.support.wifi.WifiInfo2;
import com.amap.location.support.task.TaskExecutor;

public final class WifiAgingCache extends AgingCache {

    @Override
    void setEstimate(Object o, long c) {
        setWifiEstimate((WifiInfo2) o, c);
    }

    @Override
    boolean isChanged(Object o, int c) {
        return isWifiChanged((WifiInfo2) o, c);
    }

    @Override
    public String keyOf(Object o) {
        return wifiKey((WifiInfo2) o);
    }

    @Override
    int getLevel(Object o) {
        return wifiLevel((WifiInfo2) o);
    }

    @Override
    long getTimestamp(Object o) {
        return wifiTimestamp((WifiInfo2) o);
    }


    public WifiAgingCache(String name, TaskExecutor worker) {
        super(name, worker);
    }

    public String wifiKey(WifiInfo2 si) {
        return si == null ? "" : si.key();
    }

    int wifiLevel(WifiInfo2 si) {
        return si == null ? -113 : si.rssi;
    }

    boolean isWifiChanged(WifiInfo2 si, int origin) {
        if (AgingConfig.freshEnabled) {
            if (!si.connected) return true;
        }
        return origin != wifiLevel(si);
    }

    long wifiTimestamp(WifiInfo2 si) {
        return si == null ? 0 : si.lastUpdateUtcMills;
    }

    void setWifiEstimate(WifiInfo2 si, long now) {
        if (si == null) return;
        if (AgingConfig.freshEnabled) {
            // 只有跟WiFi不是连接的状态，才需要计算
            si.lastUpdateUtcMills = si.connected ? now : now - (AppHub.getClock().uptimeMillis() - si.timestamp);
        } else {
            si.lastUpdateUtcMills = now;
        }
    }


    @Override
    long getExpireMillis() {
        return AgingConfig.wifiTtlMillis;
    }

    @Override
    int getMaxSize() {
        return AgingConfig.wifiSizeLimit;
    }
}
