/*
 * Serializable record of one scanned Bluetooth device: name, numeric mac, bond and connection
 * flags, type codes, signal strength and two timestamps. BleDevice and IBeaconDevice extend it.
 * rssi starts at 127 until a reading is assigned.
 */
package com.amap.location.support.model.bluetooth;

import com.amap.location.support.AppHub;
import com.amap.location.support.timing.Clock;

import java.io.Serializable;

/**
 * 蓝牙数据模型
 *
 */
public class BluetoothDevice2 implements Serializable {
    /**
     * 设备名
     */
    public String name;

    /**
     * 设备mac地址
     */
    public long mac;

    /**
     * 是否绑定
     */
    public boolean bonded;

    /**
     * 是否已连接
     */
    public boolean connected;

    /**
     * 类型
     */
    public int type;

    /**
     * 强度
     */
    public int rssi = 127;

    /**
     * 大类
     */
    public int mainDeviceType;

    /**
     * 小类
     */
    public int subDeviceType;

    /**
     * 系统utc时间
     */
    public long systemUtcTime;

    /**
     * 系统时间,记录TickTime
     */
    public long systemTickTime;

    /**
     * Both timestamps are taken when the object is built, not when its fields are filled in.
     * systemUtcTime takes the clock's elapsedMillis and systemTickTime takes its uptimeMillis.
     * When AppHub returns no clock, both stay 0.
     */
    public BluetoothDevice2() {
        Clock clock = AppHub.getClock();
        if (clock != null) {
            systemUtcTime = clock.elapsedMillis();
            systemTickTime = clock.uptimeMillis();
        }
    }

    @Override
    public String toString() {
        return "AmapBluetoothDevice{" +
                "name=" + name +
                ", mac=" + mac +
                ", bonded=" + bonded +
                ", connected=" + connected +
                ", type=" + type +
                ", rssi=" + rssi +
                ", mainDeviceType=" + mainDeviceType +
                ", subDeviceType=" + subDeviceType +
                ", systemUtcTime=" + systemUtcTime +
                ", systemTickTime=" + systemTickTime +
                '}';
    }
}
