/*
 * Singleton that stands in for the GeoModule supplied by the registered location provider. On the
 * first forwarded call, LazyDelegate.get resolves that module once under its lock. Every method
 * here then forwards to the cached module.
 */
package com.amap.icecream.gather.signal.delegates;

import com.amap.location.support.sensor.SensorInfo;
import com.amap.location.support.module.geo.GeoCallback;
import com.amap.location.support.module.geo.GeoModule;
import com.amap.location.support.module.geo.GeoSampleCallback;
import com.amap.location.support.task.TaskExecutor;

public class ApDelegate extends LazyDelegate<GeoModule> implements GeoModule {

    @Override
    public GeoModule createInstance() {
        return resolveProvider();
    }

    private static final ApDelegate instance = new ApDelegate();

    private ApDelegate() {
    }

    public static ApDelegate getInstance() {
        return instance;
    }

    /**
     * ProviderRegistry.setLocationProvider must have run before the first forwarded call. An unset
     * provider is null, so the lookup throws. LazyDelegate then keeps its cache empty, and the
     * next call tries again.
     */
    public GeoModule resolveProvider() {
        return com.amap.icecream.gather.signal.holders.ProviderRegistry.getLocationProvider().getGeoModule();
    }

    @Override
    public boolean startTracking(GeoCallback geoCallback, int type, int timeout, int count, TaskExecutor taskExecutor) {
        return get().startTracking(geoCallback, type, timeout, count, taskExecutor);
    }

    @Override
    public void register(GeoCallback geoCallback, int type) {
        get().register(geoCallback, type);
    }

    @Override
    public boolean unregister(GeoSampleCallback geoSampleCallback, int type) {
        return get().unregister(geoSampleCallback, type);
    }

    @Override
    public boolean unregister2(GeoSampleCallback geoSampleCallback, int type) {
        return get().unregister2(geoSampleCallback, type);
    }

    @Override
    public SensorInfo getLocation(int type) {
        return get().getLocation(type);
    }
}
