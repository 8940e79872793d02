/*
 * Fans Bluetooth device lists out to two kinds of subscribers, both fed through WifiDelegate.
 * Plain SensorListeners register on the scanner itself. It ORs their masks together, keeps one
 * WifiDelegate registration of itself while that mask is nonzero, and rebroadcasts each
 * onSensorData call as event 1 for BluetoothListenerWrapper to filter. TimedSensorListeners go to
 * a separate MinIntervalTracker, which registers its own callback at the smallest requested
 * interval and throttles each subscriber with ThrottledListenerWrapper.
 */
package com.amap.icecream.gather.signal.bluetooth;

import com.amap.icecream.gather.signal.delegates.WifiDelegate;
import com.amap.location.support.AppHub;
import com.amap.location.support.task.Job;
import com.amap.location.support.model.bluetooth.BluetoothDevice2;
import com.amap.location.support.observer.ObserverRegistry;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.module.sensor.SensorHub;
import com.amap.location.support.module.sensor.SensorListener;
import com.amap.location.support.module.sensor.TimedSensorListener;

import java.util.Iterator;
import java.util.List;

public class BluetoothScanner extends ObserverRegistry<SensorListener> implements SensorListener, SensorHub {
    private final MinIntervalTracker tracker;
    /**
     * The mask used at the last change, kept only so that the next change can tell whether the
     * combined mask moved.
     */
    private int previousMask;
    private int currentMask;

    public BluetoothScanner() {
        this.previousMask = 0;
        this.currentMask = 0;
        this.tracker = new MinIntervalTracker();
    }

    @Override
    public Subscription createObserver(Object obj, Job handler) {
        return wrapListener((SensorListener) obj, handler);
    }

    @Override
    public void onObserversChanged() {
        this.currentMask = computeMask();
        // Starts when listeners exist but the scanner is not enabled, or when the combined mask
        // changes, for example from 1 to 3 after a listener with mask 2 joins. The enabled flag
        // takes start's result, so a failed start is retried on the next change.
        if (this.currentMask > 0 && (!this.enabled || this.currentMask != this.previousMask)) {
            this.enabled = WifiDelegate.getInstance().start(this, AppHub.getHandler());
        } else if (this.currentMask == 0) {
            this.enabled = false;
            WifiDelegate.getInstance().stop(this);
        }
        this.previousMask = this.currentMask;
    }

    // Combines the event masks requested by all registered listeners.
    private int computeMask() {
        int mask = 0;
        Iterator it = getObservers().iterator();
        while (it.hasNext()) {
            mask |= ((SensorListener) it.next()).getCount();
        }
        return mask;
    }

    @Override
    public void onSensorData(int i, List<BluetoothDevice2> list) {
        notifyDetailedEvent(1, i, 0, list);
    }

    /**
     * Returns the mask computed at the last observer change, not a fresh OR of the current
     * listeners.
     */
    @Override
    public int getCount() {
        return this.currentMask;
    }

    @Override
    public void register(TimedSensorListener timedSensorListener, Job handler) {
        this.tracker.register(timedSensorListener, handler);
    }

    @Override
    public void unregister(TimedSensorListener timedSensorListener) {
        this.tracker.unregister(timedSensorListener);
    }

    public Subscription<SensorListener> wrapListener(SensorListener sensorListener, Job handler) {
        return new BluetoothListenerWrapper(sensorListener, handler);
    }

    @Override
    public boolean isRunning() {
        // Reflects the shared delegate's state rather than this scanner's own enabled flag.
        return WifiDelegate.getInstance().isEnabled();
    }

    @Override
    public boolean addListener(SensorListener sensorListener, Job handler) {
        // The Object cast binds to the inherited registry register, so plain listeners never reach
        // the interval tracker.
        return register((Object) sensorListener, handler);
    }

    @Override
    public boolean removeListener(SensorListener listener) {
        return unregister((Object) listener);
    }

    // Keeps one upstream registration at the smallest interval asked for by its listeners.
    private static class MinIntervalTracker extends ObserverRegistry<TimedSensorListener> {
        private boolean active;
        private TimedSensorListener callback;
        private long minInterval;

        private MinIntervalTracker() {
            this.minInterval = Long.MAX_VALUE;
            this.active = false;
            // The single upstream callback: it reports the current minimum interval and a fixed
            // mask of 2, and relays data as event 1 to every tracked subscriber.
            this.callback = new TimedSensorListener() {
                @Override
                public long getInterval() {
                    return MinIntervalTracker.this.minInterval;
                }

                @Override
                public void onSensorData(int i, List<BluetoothDevice2> list) {
                    MinIntervalTracker.this.notifyDetailedEvent(1, i, 0, list);
                }

                @Override
                public int getCount() {
                    return 2;
                }
            };
        }

        @Override
        public Subscription createObserver(Object obj, Job handler) {
            return wrapCallback((TimedSensorListener) obj, handler);
        }

        @Override
        public void onObserversChanged() {
            int size = size();
            long j = Long.MAX_VALUE;
            if (size > 0) {
                Iterator it = getObservers().iterator();
                while (it.hasNext()) {
                    // Example: subscribers asking for 2000 and 500 give j = 500; once the 500
                    // subscriber leaves, j becomes 2000 and the callback is started again.
                    j = Math.min(j, ((TimedSensorListener) it.next()).getInterval());
                }
                if (!this.active || j != this.minInterval) {
                    // Stored before start so that the callback's getInterval already reports the
                    // new minimum when the delegate is asked to start.
                    this.minInterval = j;
                    WifiDelegate.getInstance().start(this.callback, AppHub.getHandler());
                }
                this.active = true;
            } else {
                if (this.active) {
                    // Stops only if a registration was active, then returns minInterval to its
                    // Long.MAX_VALUE starting value.
                    WifiDelegate.getInstance().stop(this.callback);
                    this.minInterval = Long.MAX_VALUE;
                }
                this.active = false;
            }
        }

        public void register(TimedSensorListener timedSensorListener, Job handler) {
            register((Object) timedSensorListener, handler);
        }

        public void unregister(TimedSensorListener timedSensorListener) {
            unregister((Object) timedSensorListener);
        }

        public Subscription<TimedSensorListener> wrapCallback(TimedSensorListener timedSensorListener, Job handler) {
            return new ThrottledListenerWrapper(timedSensorListener, handler);
        }
    }
}
