/*
 * Singleton SensorHub that forwards listener registration and running-state queries to the module
 * returned by the location provider's getLogModule. That module is resolved once, on first use,
 * through LazyDelegate.
 */
package com.amap.icecream.gather.signal.delegates;

import com.amap.location.support.module.sensor.SensorHub;
import com.amap.location.support.module.sensor.SensorListener;
import com.amap.location.support.module.sensor.TimedSensorListener;
import com.amap.location.support.task.Job;

public class WifiDelegate extends LazyDelegate<SensorHub> implements SensorHub {

    @Override
    public SensorHub createInstance() {
        return resolveProvider();
    }

    private static final WifiDelegate instance = new WifiDelegate();

    private WifiDelegate() {
    }

    public static WifiDelegate getInstance() {
        return instance;
    }

    /**
     * The lookup runs under LazyDelegate's lock. If it throws, for example when no location
     * provider is set, nothing is cached and the next forwarded call retries it.
     */
    public SensorHub resolveProvider() {
        return com.amap.icecream.gather.signal.holders.ProviderRegistry.getLocationProvider().getLogModule();
    }

    @Override
    public boolean addListener(SensorListener listener, Job job) {
        return get().addListener(listener, job);
    }

    @Override
    public boolean addListener(SensorListener listener) {
        return get().addListener(listener);
    }

    @Override
    public boolean isRunning() {
        return get().isRunning();
    }

    /**
     * register returns void, so unlike addListener the caller gets no success flag back.
     */
    @Override
    public void register(TimedSensorListener timedSensorListener, Job job) {
        get().register(timedSensorListener, job);
    }

    @Override
    public void register(TimedSensorListener timedSensorListener) {
        get().register(timedSensorListener);
    }
}
