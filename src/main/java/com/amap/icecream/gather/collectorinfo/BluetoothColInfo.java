/*
 * Bluetooth collector settings that add a device subtype value and a listener interval; StgyInfo
 * fills both from JSON.
 */
package com.amap.icecream.gather.collectorinfo;

public class BluetoothColInfo extends CollectorInfo {

    public int subDeviceType = -1;

    /**
     * Returned by the Bluetooth collector's timed listener from getTimestamp.
     */
    public int interval = 3000;

    public BluetoothColInfo() {
        super();
    }

    @Override
    public String toString() {
        return "AmapBluetoothColInfo{" +
                "type=" + super.type +
                ", size=" + super.size +
                ", subDeviceType=" + subDeviceType +
                '}';
    }
}
