/*
 * Bridges Android's SensorManager to the GeoModule interface. Each GeoCallback is wrapped in a
 * SensorListener for continuous sensor events, and each GeoSampleCallback in a TriggerListener for
 * one-shot trigger sensors. Wrappers are created on first use and kept in two maps keyed by the
 * callback, so later calls that detach or cancel find the same listener object the platform
 * registered. Sensors are looked up as the default sensor for the given type, and getLocation
 * copies a sensor's static properties into a SensorInfo. Platform errors are logged, and the
 * boolean methods then return false.
 */
package com.amap.location.signal.impl.bluetooth;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.os.Build;
import android.os.Handler;

import com.amap.location.signal.impl.util.SystemServiceHelper;
import com.amap.location.support.sensor.SensorInfo;
import com.amap.location.support.log.Logger;
import com.amap.location.support.module.geo.GeoCallback;
import com.amap.location.support.module.geo.GeoModule;
import com.amap.location.support.module.geo.GeoSampleCallback;
import com.amap.location.support.task.TaskExecutor;

import java.util.HashMap;
import java.util.Map;

public class SensorProvider implements GeoModule {

    /**
     * One SensorListener per GeoCallback; the platform unregisters by listener identity, so the
     * wrapper passed at start must be reused when detaching.
     */
    private Map<GeoCallback, SensorListener> sensorListeners = new HashMap<>();

    /**
     * Same reuse rule for trigger requests: cancelTriggerSensor needs the TriggerListener that was
     * passed to requestTriggerSensor.
     */
    private Map<GeoSampleCallback, TriggerListener> triggerListeners = new HashMap<>();

    /**
     * Registers for continuous events from the default sensor of the given type, with period as
     * the sampling period and maxDelay as the maximum report latency, both in microseconds for the
     * SensorManager overload used. The executor's result must be a Handler, because events are
     * delivered on that Handler's thread; any other executor returns false before the
     * SensorManager is touched.
     */
    @Override
    public boolean startTracking(GeoCallback callback, int type, int period, int maxDelay, TaskExecutor executor) {
        if (executor == null || !(executor.getResult() instanceof Handler)) {
            return false;
        }
        try {
            return SystemServiceHelper.getSensorManager().registerListener(getSensorListener(callback), SystemServiceHelper.getSensorManager().getDefaultSensor(type), period, maxDelay, (Handler) executor.getResult());
        } catch (Exception e) {
            Logger.debugThrowable("syssenorprd", e);
        }
        return false;
    }

    /**
     * Detaches the callback's listener from the default sensor of the given type; a callback never
     * passed to startTracking has no wrapper and is ignored. The wrapper stays in the map, so a
     * later startTracking reuses it.
     */
    @Override
    public void register(GeoCallback callback, int type) {
        if (!sensorListeners.containsKey(callback)) {
            return;
        }
        try {
            SystemServiceHelper.getSensorManager().unregisterListener(sensorListeners.get(callback), SystemServiceHelper.getSensorManager().getDefaultSensor(type));
        } catch (Exception e) {
            Logger.debugThrowable("syssenorprd", e);
        }
    }

    /**
     * Requests a one-shot trigger from the default sensor of the given type and returns the
     * platform's answer, or false if the request throws. A trigger sensor fires once per request,
     * so another call is needed for the next event.
     */
    @Override
    public boolean unregister(GeoSampleCallback callback, int type) {
        try {
            return SystemServiceHelper.getSensorManager().requestTriggerSensor(
                    getTriggerListener(callback), SystemServiceHelper.getSensorManager().getDefaultSensor(type));
        } catch (Exception e) {
            Logger.debugThrowable("syssenorprd", e);
        }
        return false;
    }

    /**
     * Cancels a pending trigger request; returns false when the callback was never used for a
     * request or the call throws.
     */
    @Override
    public boolean unregister2(GeoSampleCallback callback, int type) {
        if (!triggerListeners.containsKey(callback)) {
            return false;
        }
        try {
            return SystemServiceHelper.getSensorManager().cancelTriggerSensor(triggerListeners.get(callback),
                    SystemServiceHelper.getSensorManager().getDefaultSensor(type));
        } catch (Exception e) {
            Logger.debugThrowable("syssenorprd", e);
        }
        return false;
    }

    /**
     * Returns a SensorInfo snapshot of the default sensor for this type id, or null when the
     * device has none.
     */
    @Override
    public SensorInfo getLocation(int sensorId) {
        Sensor sensor = SystemServiceHelper.getSensorManager().getDefaultSensor(sensorId);
        if (sensor != null) {
            return toSensorInfo(sensor);
        }
        return null;
    }

    private SensorInfo toSensorInfo(Sensor sensor) {
        SensorInfo si = new SensorInfo();
        si.name = sensor.getName();
        si.vendor = sensor.getVendor();
        si.sensorType = sensor.getType();
        si.stringType = sensor.getStringType();
        si.fifoMaxEventCount = sensor.getFifoMaxEventCount();
        si.fifoReservedEventCount = sensor.getFifoReservedEventCount();
        // Sensor.getId exists only from API 24, so on older devices the id field keeps
        // SensorInfo's default value.
        if (Build.VERSION.SDK_INT >= 24) {
            si.id = sensor.getId();
        }
        si.maxDelay = sensor.getMaxDelay();
        si.minDelay = sensor.getMinDelay();
        si.power = sensor.getPower();
        si.version = sensor.getVersion();
        si.maxRange = sensor.getMaximumRange();
        si.resolution = sensor.getResolution();
        return si;
    }

    /**
     * Lazily creates and caches the wrapper, so repeated startTracking calls with one callback
     * hand the platform the same listener object.
     */
    private SensorListener getSensorListener(GeoCallback callback) {
        if (sensorListeners.containsKey(callback)) {
            return sensorListeners.get(callback);
        }
        SensorListener listener = new SensorListener(callback);
        sensorListeners.put(callback, listener);
        return listener;
    }

    private TriggerListener getTriggerListener(GeoSampleCallback callback) {
        if (triggerListeners.containsKey(callback)) {
            return triggerListeners.get(callback);
        }
        TriggerListener listener = new TriggerListener(callback);
        triggerListeners.put(callback, listener);
        return listener;
    }

    public class SensorListener implements SensorEventListener {
        private GeoCallback listener;

        public SensorListener(GeoCallback listener) {
            this.listener = listener;
        }

        /**
         * Drops events without a sensor, since the sensor type is forwarded as the first argument;
         * timestamp is the platform's event time in nanoseconds, and values is passed through as
         * delivered.
         */
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (listener == null || event == null || event.sensor == null) {
                return;
            }
            listener.onLocationUpdate(event.sensor.getType(), event.accuracy, event.timestamp, event.values);
        }

        /**
         * Accuracy changes are forwarded through onLocation with the sensor type and the new
         * accuracy level.
         */
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            if (listener == null || sensor == null) {
                return;
            }
            listener.onLocation(sensor.getType(), accuracy);
        }
    }

    /**
     * Trigger wrapper for a GeoSampleCallback; it forwards the triggering sensor's type, timestamp
     * and values to onSample, skipping events that carry no sensor.
     */
    public class TriggerListener extends TriggerEventListener {
        private GeoSampleCallback listener;

        public TriggerListener(GeoSampleCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onTrigger(TriggerEvent event) {
            if (listener == null || event == null || event.sensor == null) {
                return;
            }
            listener.onSample(event.sensor.getType(), event.timestamp, event.values);
        }
    }
}
