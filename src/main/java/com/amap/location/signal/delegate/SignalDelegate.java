/*
 * Forwards every GeoModule call unchanged to the shared BeaconProvider instance and returns its
 * result. The delegate holds no state of its own, so several delegates all act on the same
 * provider.
 */
package com.amap.location.signal.delegate;

import com.amap.location.signal.provider.BeaconProvider;
import com.amap.location.support.module.geo.GeoCallback;
import com.amap.location.support.module.geo.GeoModule;
import com.amap.location.support.module.geo.GeoSampleCallback;
import com.amap.location.support.sensor.SensorInfo;
import com.amap.location.support.task.TaskExecutor;

public class SignalDelegate implements GeoModule {
    @Override
    public boolean startTracking(GeoCallback listener,
                                 int flags,
                                 int preOrder,
                                 int interval,
                                 TaskExecutor workHandler) {
        return BeaconProvider.getInstance().startTracking(listener, flags, preOrder, interval, workHandler);
    }

    @Override
    public void register(GeoCallback s, int flags) {
        BeaconProvider.getInstance().register(s, flags);
    }

    @Override
    public boolean unregister(GeoSampleCallback s, int flags) {
        return BeaconProvider.getInstance().unregister(s, flags);
    }

    @Override
    public boolean unregister2(GeoSampleCallback s, int preOrder) {
        // preOrder goes to the provider's own unregister2 rather than through unregister's flags
        // argument, so the two removal paths stay separate in the provider.
        return BeaconProvider.getInstance().unregister2(s, preOrder);
    }

    @Override
    public SensorInfo getLocation(int source) {
        return BeaconProvider.getInstance().getLocation(source);
    }
}
