/*
 * iBeacon form of BleDevice that adds uuid, major and minor identifiers and a distance value. It
 * inherits the timestamps set at construction and the 127 defaults for rssi and txPower. Nothing
 * here computes distance; it is only stored. toString lists every inherited field except payload.
 */
package com.amap.location.support.model.bluetooth;

import java.io.Serializable;

/**
 * 蓝牙ibeacon定义
 *
 */
public class IBeaconDevice extends BleDevice implements Serializable {
    /**
     * 标签主id
     */
    public String uuid;

    /**
     * 标签次id
     */
    public int major;

    /**
     * 标签三id
     */
    public int minor;

    /**
     * 距离
     */
    public double distance;

    @Override
    public String toString() {
        return "AmapIBeaconDevice{" +
                "uuid=" + uuid +
                ", major=" + major +
                ", minor=" + minor +
                ", name=" + name +
                ", mac=" + mac +
                ", bonded=" + bonded +
                ", connected=" + connected +
                ", rssi=" + rssi +
                ", txPower=" + txPower +
                ", distance=" + distance +
                ", type=" + type +
                ", mainDeviceType=" + mainDeviceType +
                ", subDeviceType=" + subDeviceType +
                ", systemUtcTime=" + systemUtcTime +
                ", systemTickTime=" + systemTickTime +
                '}';
    }
}
