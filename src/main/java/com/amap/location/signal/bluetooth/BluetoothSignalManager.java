/*
 * Fans Bluetooth sensor data from the shared ScanProvider out to local observers along two paths.
 * Plain SensorListeners are merged into one flag mask, and this manager subscribes itself to the
 * provider with that mask, re-subscribing when the mask changes and unsubscribing when it drops to
 * zero. TimedSensorListeners go through ScanIntervalManager, which registers a single inner
 * listener at the shortest interval any of them requests and throttles delivery to each one
 * separately.
 */
package com.amap.location.signal.bluetooth;

import com.amap.location.signal.provider.ScanProvider;
import com.amap.location.support.AppHub;
import com.amap.location.support.model.bluetooth.BluetoothDevice2;
import com.amap.location.support.observer.ObserverRegistry;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.module.sensor.SensorHub;
import com.amap.location.support.module.sensor.SensorListener;
import com.amap.location.support.module.sensor.TimedSensorListener;
import com.amap.location.support.task.Job;

import java.util.List;
import java.util.Set;

public class BluetoothSignalManager extends ObserverRegistry implements SensorListener, SensorHub {

    /**
     * Mask used at the previous observer change, so a re-subscribe happens only when the mask
     * actually differs.
     */
    private int lastFlags = 0;

    /**
     * OR of all observers' getCount masks; getCount reports it to the provider.
     */
    private int currentFlags = 0;

    private final ScanIntervalManager listenerHelper = new ScanIntervalManager();

    @Override
    public Subscription createObserver(Object target, Job handler) {
        return createListener((SensorListener) target, handler);
    }

    @Override
    public boolean addListener(SensorListener listener, Job handler) {
        return register(listener, handler);
    }

    @Override
    public boolean removeListener(SensorListener listener) {
        return unregister(listener);
    }

    @Override
    public boolean isRunning() {
        return ScanProvider.getInstance().isRunning();
    }

    @Override
    public void register(TimedSensorListener listener, Job handler) {
        listenerHelper.registerListener(listener, handler);
    }

    @Override
    public void unregister(TimedSensorListener listener) {
        listenerHelper.unregisterListener(listener);
    }

    @Override
    public List<BluetoothDevice2> getSensorData() {
        return ScanProvider.getInstance().getSensorData();
    }

    public Subscription<SensorListener> createListener(SensorListener target, Job handler) {
        return new BluetoothListenerWrapper(target, handler);
    }

    @Override
    public void onObserversChanged() {
        // For example, observers with masks 1 and 2 give 3; adding one with mask 2 keeps 3 and
        // causes no re-subscribe, while removing both leaves 0 and unsubscribes.
        currentFlags = computeMergedFlags();
        // Register again whenever the merged flags of the observers change
        if (currentFlags > 0 && (!enabled || currentFlags != lastFlags)) {
            // enabled takes the provider's result, so a failed add leaves it false and the next
            // observer change tries again.
            enabled = ScanProvider.getInstance().addListener(this, AppHub.getJob());
        } else if (currentFlags == 0) {
            enabled = false;
            ScanProvider.getInstance().removeListener(this);
        }
        lastFlags = currentFlags;
    }

    private int computeMergedFlags() {
        int result = 0;
        for (SensorListener listener : (Set<SensorListener>) getObservers()) {
            result |= listener.getCount();
        }
        return result;
    }

    @Override
    public void onSensorData(int type, List<BluetoothDevice2> data) {
        // The incoming type becomes the flags of the event, which each BluetoothListenerWrapper
        // checks against its own mask.
        notifyDetailedEvent(1, type, 0, data);
    }

    @Override
    public int getCount() {
        return currentFlags;
    }

    // Registers one listener with the provider, using the shortest interval any observer asks for
    private static class ScanIntervalManager extends ObserverRegistry {

        /**
         * Long.MAX_VALUE marks that no interval is registered with the provider.
         */
        private long minInterval = Long.MAX_VALUE;

        private boolean active = false;

        /**
         * The single listener the provider sees; its getTimestamp exposes the current shortest
         * interval and its events are rebroadcast to the throttled wrappers.
         */
        private TimedSensorListener innerListener = new TimedSensorListener() {
            @Override
            public long getTimestamp() {
                return minInterval;
            }

            @Override
            public void onSensorData(int type, List<BluetoothDevice2> data) {
                notifyDetailedEvent(1, type, 0, data);
            }

            @Override
            public int getCount() {
                return 2;
            }
        };

        @Override
        public Subscription createObserver(Object target, Job handler) {
            return createWrapper((TimedSensorListener) target, handler);
        }

        public void registerListener(TimedSensorListener listener, Job handler) {
            register(listener, handler);
        }

        public void unregisterListener(TimedSensorListener listener) {
            unregister(listener);
        }

        public Subscription<TimedSensorListener> createWrapper(TimedSensorListener target, Job handler) {
            return new ThrottledListenerWrapper(target, handler);
        }

        @Override
        public void onObserversChanged() {
            // When the last timed listener leaves, the inner listener is dropped and the interval
            // reset, so the next registration starts fresh.
            if (size() <= 0) {
                if (active) {
                    ScanProvider.getInstance().unregister(innerListener);
                    minInterval = Long.MAX_VALUE;
                }
                active = false;
                return;
            }

            long interval = Long.MAX_VALUE;
            for (TimedSensorListener listener : (Set<TimedSensorListener>) getObservers()) {
                // For example, listeners asking for 5000 and 2000 give 2000; adding one asking for
                // 1000 lowers it to 1000 and triggers a new registration.
                interval = Math.min(interval, listener.getTimestamp());
            }

            // Registers again only on first activation or when the shortest interval changed, so
            // adding a slower listener does not touch the provider.
            if (!active || interval != minInterval) {
                minInterval = interval;
                ScanProvider.getInstance().register(innerListener, AppHub.getJob());
            }
            active = true;
        }
    }
}
