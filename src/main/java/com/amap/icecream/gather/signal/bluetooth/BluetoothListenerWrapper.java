/*
 * Adapts registry events for one SensorListener. It delivers only event type 1 whose flag bits are
 * all present in the listener's getCount() mask, and it logs any exception instead of propagating
 * it.
 */
package com.amap.icecream.gather.signal.bluetooth;

import com.amap.location.support.task.Job;
import com.amap.location.support.log.Logger;
import com.amap.location.support.model.bluetooth.BluetoothDevice2;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.module.sensor.SensorListener;

import java.util.List;

public class BluetoothListenerWrapper extends Subscription<SensorListener> {
    public BluetoothListenerWrapper(SensorListener sensorListener, Job handler) {
        super(sensorListener, handler);
    }

    @Override
    public void onEvent(int i, int i2, int i3, Object obj) {
        try {
            if (i != 1) {
                return;
            }
            // Example: a listener mask of 3 accepts flag 2 (3 & 2 == 2) but rejects flag 4 (3 & 4
            // == 0).
            if ((getTarget().getCount() & i2) == i2) {
                SensorListener target = getTarget();
                List list = obj instanceof List ? (List<BluetoothDevice2>) obj : null;
                target.onSensorData(i2, list);
            }
        } catch (Exception e) {
            Logger.debugThrowable("BluetoothListenerWrapper", e);
        }
    }
}
