/*
 * Holds Wi-Fi state: a current access point, scanned points keyed by string, a scan-enabled value
 * and an update time. reset clears the list and reads the scan value from the WifiMonitor
 * singleton. getElapsedTime measures age against SystemClock.elapsedRealtime. copy,
 * copyCurrentWifi and copyWifiList give callers detached objects, with list entries shared.
 */
package com.xiaomi.location.common.status;

import android.os.SystemClock;

import com.xiaomi.location.common.bluetooth.WifiMonitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WifiStatus {
    public WifiInfo2 currentWifi;
    public int scanEnabled;
    public long updateTime;
    public Map<String, WifiInfo2> wifiList;

    @Override
    public Object clone() {
        return copy();
    }

    public WifiStatus() {
        this.wifiList = new ConcurrentHashMap();
        // scanEnabled starts at -1, and updateTime at 0 unless the one-argument constructor sets
        // it.
        this.scanEnabled = -1;
    }

    public WifiStatus(long updateTime) {
        this.wifiList = new ConcurrentHashMap();
        this.scanEnabled = -1;
        this.updateTime = updateTime;
    }

    public void reset() {
        // Integer.MIN_VALUE as a long, so getElapsedTime right after reset returns a very large
        // positive age.
        this.updateTime = -2147483648L;
        this.wifiList = new ConcurrentHashMap();
        this.scanEnabled = WifiMonitor.getInstance().getWifiState();
    }

    public long getElapsedTime() {
        // Expects updateTime on the elapsedRealtime clock, in milliseconds: now 5000 and
        // updateTime 2000 give 3000.
        return SystemClock.elapsedRealtime() - this.updateTime;
    }

    public boolean hasWifi() {
        // Reads wifiList without a null check, unlike the copy methods, so it expects the map to
        // be set.
        return this.currentWifi != null || !this.wifiList.isEmpty();
    }

    public WifiInfo2 copyCurrentWifi() {
        return this.currentWifi != null ? this.currentWifi.copy() : null;
    }

    public Map<String, WifiInfo2> copyWifiList() {
        Map<String, WifiInfo2> hashMap = new ConcurrentHashMap();
        if (this.wifiList != null) {
            hashMap.putAll(this.wifiList);
        }
        return hashMap;
    }

    public WifiStatus copy() {
        WifiStatus wifiStatus = new WifiStatus(this.updateTime);
        wifiStatus.scanEnabled = this.scanEnabled;
        if (this.currentWifi != null) {
            wifiStatus.currentWifi = this.currentWifi.copy();
        }
        // A new map holding the same WifiInfo2 objects, while currentWifi above gets its own copy.
        Map hashMap = new ConcurrentHashMap();
        if (this.wifiList != null) {
            hashMap.putAll(this.wifiList);
        }
        wifiStatus.wifiList = hashMap;
        return wifiStatus;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("wifiStatus:[");
        stringBuilder.append("updateTime=" + this.updateTime + ",");
        stringBuilder.append("wifiScanEnable=" + this.scanEnabled + ",");
        if (this.currentWifi != null) {
            stringBuilder.append("currentWifi:[" + this.currentWifi.toString() + "],");
        } else {
            stringBuilder.append("currentWifi:[null],");
        }
        if (this.wifiList == null || this.wifiList.size() <= 0) {
            stringBuilder.append("wifiList:[null]");
        } else {
            ConcurrentHashMap concurrentHashMap = new ConcurrentHashMap();
            concurrentHashMap.putAll(this.wifiList);
            stringBuilder.append("wifiList:[" + concurrentHashMap.toString() + "]");
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    public String toStringSummary() {
        // A current access point plus 4 listed ones gives "5".
        int i = 0;
        if (this.currentWifi != null) {
            i = 1;
        }
        if (this.wifiList == null || this.wifiList.size() <= 0) {
            return String.valueOf(i);
        }
        return String.valueOf(this.wifiList.size() + i);
    }
}
