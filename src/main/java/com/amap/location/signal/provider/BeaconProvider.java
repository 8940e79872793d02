/*
 * Singleton facade over the geo module from AppHub's module table: each GeoModule call is
 * forwarded to the delegate, which LazyProvider fetches on first use and then caches, so later
 * changes to AppHub's module do not reach it.
 */
package com.amap.location.signal.provider;

import com.amap.location.support.AppHub;
import com.amap.location.support.task.TaskExecutor;
import com.amap.location.support.module.geo.GeoCallback;
import com.amap.location.support.module.geo.GeoModule;
import com.amap.location.support.module.geo.GeoSampleCallback;
import com.amap.location.support.sensor.SensorInfo;

public class BeaconProvider extends LazyProvider implements GeoModule {
    
    private static final BeaconProvider INSTANCE = new BeaconProvider();

    @Override
    public Object create() {
        // Because get caches only a non-null result, a null from getDelegate makes get call create
        // again on the next use.
        return this.getDelegate();
    }

    /**
     * Private constructor keeps INSTANCE the only object.
     */
    private BeaconProvider() {
    }

    public static BeaconProvider getInstance() {
        return INSTANCE;
    }

    public GeoModule getDelegate() {
        return AppHub.getModules().getGeoModule();
    }

    @Override
    public boolean startTracking(GeoCallback target, int arg1, int arg2, int arg3, TaskExecutor executor) {
        return ((GeoModule) this.get()).startTracking(target, arg1, arg2, arg3, executor);
    }

    @Override
    public void register(GeoCallback target, int arg2) {
        ((GeoModule) this.get()).register(target, arg2);
    }

    @Override
    public boolean unregister(GeoSampleCallback target, int arg2) {
        return ((GeoModule) this.get()).unregister(target, arg2);
    }

    @Override
    public boolean unregister2(GeoSampleCallback target, int arg2) {
        return ((GeoModule) this.get()).unregister2(target, arg2);
    }

    @Override
    public SensorInfo getLocation(int arg1) {
        return ((GeoModule) this.get()).getLocation(arg1);
    }
}
