/*
 * Registers callbacks by int type: register and startTracking take a GeoCallback, startTracking
 * adding a cycle range and a TaskExecutor, while both unregister methods take a GeoSampleCallback.
 */
package com.amap.location.support.module.geo;

import com.amap.location.support.sensor.SensorInfo;
import com.amap.location.support.task.TaskExecutor;

public interface GeoModule {

    void register(GeoCallback callback, int type);

    boolean unregister(GeoSampleCallback callback, int type);

    boolean startTracking(GeoCallback geoCallback, int type,int cycleMinMillis, int cycleMaxMillis, TaskExecutor taskExecutor);

    boolean unregister2(GeoSampleCallback geoSampleCallback, int type);

    SensorInfo getLocation(int type);

}
