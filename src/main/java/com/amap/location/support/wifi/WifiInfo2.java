/*
 * One wifi reading, with the MAC held as a long that MacUtil converts to and from text. The aging
 * cache keys readings by key() and writes lastUpdateUtcMills. timestamp holds the scan time on the
 * boot-time clock, which the cache subtracts from uptimeMillis.
 */
package com.amap.location.support.wifi;

import com.amap.location.support.util.MacUtil;

import java.io.Serializable;

public class WifiInfo2 implements Serializable {

    public long mac;
    public String ssid;
    public int rssi = -113;
    public int frequency;
    public long timestamp;
    public long lastUpdateUtcMills = 0;
    public short freshness;
    public boolean connected;

    public WifiInfo2() {
    }

    public WifiInfo2(boolean connected) {
        this.connected = connected;
    }

    /**
     * Includes the connected flag, so the connected reading and a scan reading of one MAC get
     * separate keys, such as true#123 and false#123.
     */
    public String key() {
        return connected + "#" + mac;
    }

    public WifiInfo2 copy() {
        // The new object shares the same ssid String reference.
        WifiInfo2 other = new WifiInfo2(connected);
        other.mac = mac;
        other.ssid = ssid;
        other.rssi = rssi;
        other.frequency = frequency;
        other.timestamp = timestamp;
        other.lastUpdateUtcMills = lastUpdateUtcMills;
        other.freshness = freshness;
        other.connected = connected;
        return other;
    }

    @Override
    public Object clone() {
        // Returns copy() rather than super.clone(), so Cloneable is not needed and no
        // CloneNotSupportedException can arise.
        return copy();
    }

    @Override
    public String toString() {
        return "AmapWifi{" +
                "mac=" + mac +
                ", ssid=" + ssid +
                ", rssi=" + rssi +
                ", frequency=" + frequency +
                ", timestamp=" + timestamp +
                ", lastUpdateUtcMills=" + lastUpdateUtcMills +
                ", freshness=" + freshness +
                ", connected=" + connected +
                '}';
    }

    public static String macToString(long mac) {
        return MacUtil.formatMac(mac);
    }

    public static long macToLong(String mac) {
        return MacUtil.parseMac(mac);
    }
}
