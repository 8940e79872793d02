/*
 * Receives BluetoothDevice2 lists with a count and reports its own count.
 */
package com.amap.location.support.module.sensor;

import com.amap.location.support.model.bluetooth.BluetoothDevice2;

import java.util.List;

public interface SensorListener {

    void onSensorData(int count, List<BluetoothDevice2> dataList);

    int getCount();

}
