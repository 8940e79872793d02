/*
 * Implements GeoModule without any state of its own. Every method passes its arguments unchanged
 * to the ApDelegate singleton and returns that result. The first call through any method therefore
 * triggers the delegate's one-time lookup of the geo module from ProviderRegistry.
 */
package com.amap.icecream.gather.signal.adapters;

import com.amap.icecream.gather.signal.delegates.ApDelegate;
import com.amap.location.support.sensor.SensorInfo;
import com.amap.location.support.module.geo.GeoCallback;
import com.amap.location.support.module.geo.GeoSampleCallback;
import com.amap.location.support.module.geo.GeoModule;
import com.amap.location.support.task.TaskExecutor;

public class ApAdapter implements GeoModule {
    /**
     * getInstance is called on every use, so all ApAdapter objects share one underlying module.
     */
    @Override
    public boolean startTracking(GeoCallback geoCallback, int type, int timeout, int count, TaskExecutor taskExecutor) {
        return ApDelegate.getInstance().startTracking(geoCallback, type, timeout, count, taskExecutor);
    }

    @Override
    public void register(GeoCallback geoCallback, int type) {
        ApDelegate.getInstance().register(geoCallback, type);
    }

    @Override
    public boolean unregister(GeoSampleCallback geoSampleCallback, int type) {
        return ApDelegate.getInstance().unregister(geoSampleCallback, type);
    }

    @Override
    public boolean unregister2(GeoSampleCallback geoSampleCallback, int type) {
        return ApDelegate.getInstance().unregister2(geoSampleCallback, type);
    }

    @Override
    public SensorInfo getLocation(int type) {
        return ApDelegate.getInstance().getLocation(type);
    }
}
