/*
 * Adapts registry events to a SensorListener, passing only type-1 events whose flags the listener
 * accepts, and logs any exception instead of propagating it.
 */
package com.amap.location.signal.bluetooth;

import com.amap.location.support.log.Logger;
import com.amap.location.support.model.bluetooth.BluetoothDevice2;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.module.sensor.SensorListener;
import com.amap.location.support.task.Job;

import java.util.List;

public class BluetoothListenerWrapper extends Subscription<SensorListener> {

    public BluetoothListenerWrapper(SensorListener target, Job handler) {
        super(target, handler);
    }

    @Override
    public void onEvent(int type, int flags, int extra, Object payload) {
        try {
            // Every bit in flags must also be set in the target's getCount mask; flags 2 with mask
            // 3 passes, flags 4 with mask 3 is dropped.
            if (type != 1 || (flags & getTarget().getCount()) != flags) {
                return;
            }
            // A non-List payload reaches the target as null instead of failing the cast.
            List<BluetoothDevice2> data = payload instanceof List ? (List<BluetoothDevice2>) payload : null;
            getTarget().onSensorData(flags, data);
        } catch (Exception e) {
            Logger.debugThrowable("BluetoothListenerWrapper", e);
        }
    }
}
