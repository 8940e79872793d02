/*
 * Exposes AppHub's sensor hub, whose data is a list of BluetoothDevice2, through one static
 * instance: listener add and remove, timed registration and data reads are forwarded to the hub
 * that LazyProvider.get fetches at first use and keeps.
 */
package com.amap.location.signal.provider;

import com.amap.location.support.AppHub;
import com.amap.location.support.model.bluetooth.BluetoothDevice2;
import com.amap.location.support.task.Job;
import com.amap.location.support.module.sensor.SensorListener;
import com.amap.location.support.module.sensor.SensorHub;
import com.amap.location.support.module.sensor.TimedSensorListener;

import java.util.List;

public class ScanProvider extends LazyProvider implements SensorHub {
    
    private static final ScanProvider INSTANCE = new ScanProvider();

    @Override
    public Object create() {
        return this.getDelegate();
    }

    private ScanProvider() {
    }

    public static ScanProvider getInstance() {
        return INSTANCE;
    }

    public SensorHub getDelegate() {
        // Reading through getDelegate bypasses the cache; the other methods all go through get.
        return AppHub.getModules().getSensorHub();
    }

    @Override
    public boolean addListener(SensorListener target, Job scheduler) {
        return ((SensorHub) this.get()).addListener(target, scheduler);
    }

    @Override
    public boolean removeListener(SensorListener target) {
        return ((SensorHub) this.get()).removeListener(target);
    }

    @Override
    public boolean isRunning() {
        return ((SensorHub) this.get()).isRunning();
    }

    /**
     * register and unregister return nothing, so unlike addListener the caller gets no success
     * flag back.
     */
    @Override
    public void register(TimedSensorListener listener, Job scheduler) {
        ((SensorHub) this.get()).register(listener, scheduler);
    }

    @Override
    public void unregister(TimedSensorListener listener) {
        ((SensorHub) this.get()).unregister(listener);
    }

    @Override
    public List<BluetoothDevice2> getSensorData() {
        return ((SensorHub) this.get()).getSensorData();
    }
}
