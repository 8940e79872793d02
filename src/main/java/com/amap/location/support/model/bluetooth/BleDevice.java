/*
 * BLE form of BluetoothDevice2 that adds a transmit power, which starts at 127 like the inherited
 * rssi, and a raw payload byte array. toString lists the inherited fields and txPower but leaves
 * out payload.
 */
package com.amap.location.support.model.bluetooth;

import java.io.Serializable;

/**
 * bLE数据模型
 *
 */
public class BleDevice extends BluetoothDevice2 implements Serializable {
    /**
     * 发射功率
     */
    public int txPower = 127;

    /**
     * 私有内容
     */
    public byte [] payload;

    @Override
    public String toString() {
        return "AmapBLEDevice{" +
                ", name=" + name +
                ", mac=" + mac +
                ", bonded=" + bonded +
                ", connected=" + connected +
                ", rssi=" + rssi +
                ", txPower=" + txPower +
                ", type=" + type +
                ", mainDeviceType=" + mainDeviceType +
                ", subDeviceType=" + subDeviceType +
                ", systemUtcTime=" + systemUtcTime +
                ", systemTickTime=" + systemTickTime +
                '}';
    }
}
