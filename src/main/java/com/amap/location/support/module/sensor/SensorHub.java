package com.amap.location.support.module.sensor;

import com.amap.location.support.model.bluetooth.BluetoothDevice2;
import com.amap.location.support.task.Job;

import java.util.List;

/**
 * Each registration takes a Job and has a matching removal. addListener returns whether the
 * listener was accepted.
 */
public interface SensorHub {

    void unregister(TimedSensorListener listener);

    void register(TimedSensorListener listener, Job job);

    boolean removeListener(SensorListener listener);

    boolean addListener(SensorListener listener, Job job);

    boolean isRunning();

    List<BluetoothDevice2> getSensorData();

}
