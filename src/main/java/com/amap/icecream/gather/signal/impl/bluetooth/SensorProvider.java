/*
 * Connects framework callbacks to the Android SensorManager for the default sensor of a requested
 * type. Each GeoCallback is wrapped once in a SensorChangeListener and each GeoSampleCallback once
 * in a TriggerSensorListener. Both wrappers are cached in HashMaps, so later calls with the same
 * callback reuse the same listener object, which is what SensorManager matches when unregistering
 * or cancelling. startTracking registers a continuous listener on the executor's Handler, register
 * removes it, unregister requests a one-shot trigger and unregister2 cancels it. The maps have no
 * locking.
 */
package com.amap.icecream.gather.signal.impl.bluetooth;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.os.Build;
import android.os.Handler;

import com.amap.icecream.gather.signal.impl.helper.SystemServiceHelper;
import com.amap.location.support.task.TaskExecutor;
import com.amap.location.support.log.Logger;
import com.amap.location.support.module.geo.GeoCallback;
import com.amap.location.support.module.geo.GeoModule;
import com.amap.location.support.module.geo.GeoSampleCallback;
import com.amap.location.support.sensor.SensorInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 传感器信息收集
 */
public class SensorProvider implements GeoModule {

    // 连续回调监听
    private Map<GeoCallback, SensorChangeListener> sensorListeners = new HashMap<GeoCallback, SensorChangeListener>();
    // 单次回调监听
    private Map<GeoSampleCallback, TriggerSensorListener> triggerListeners = new HashMap<GeoSampleCallback, TriggerSensorListener>();

    /**
     * Requires executor.getResult() to be a Handler, which becomes the thread for sensor events.
     * Uses the batching overload with maxReportLatencyUs and returns SensorManager's result, or
     * false on an exception.
     */
    @Override
    public boolean startTracking(GeoCallback olpGeoCallback, int sensorType, int samplingPeriodUs, int maxReportLatencyUs, TaskExecutor executor) {
        if (executor == null || !(executor.getResult() instanceof Handler)) {
            return false;
        }

        try {
            return SystemServiceHelper.getSensorManager().registerListener(
                getSensorListener(olpGeoCallback),
                SystemServiceHelper.getSensorManager().getDefaultSensor(sensorType),
                samplingPeriodUs, maxReportLatencyUs, (Handler) executor.getResult());
        } catch (Exception e) {
            Logger.debugThrowable("syssenorprd", e);
            return false;
        }
    }

    /**
     * Unregisters this callback's cached listener from the default sensor of the type, and does
     * nothing for a callback never passed to startTracking. The map entry stays, so a later
     * startTracking reuses the same listener.
     */
    @Override
    public void register(GeoCallback olpGeoCallback, int sensorType) {
        if (sensorListeners.containsKey(olpGeoCallback)) {
            try {
                SystemServiceHelper.getSensorManager().unregisterListener(
                    sensorListeners.get(olpGeoCallback),
                    SystemServiceHelper.getSensorManager().getDefaultSensor(sensorType));
            } catch (Exception e) {
                Logger.debugThrowable("syssenorprd", e);
            }
        }
    }

    /**
     * Requests a one-shot trigger such as significant motion. A trigger fires at most once per
     * request, so another sample needs another call; the listener is cached for unregister2.
     */
    @Override
    public boolean unregister(GeoSampleCallback olpGeoSampleCallback, int sensorType) {
        try {
            TriggerSensorListener triggerSensorListener = getTriggerListener(olpGeoSampleCallback);
            return SystemServiceHelper.getSensorManager().requestTriggerSensor(
                triggerSensorListener, SystemServiceHelper.getSensorManager().getDefaultSensor(sensorType));
        } catch (Exception e) {
            Logger.debugThrowable("syssenorprd", e);
            return false;
        }
    }

    /**
     * Cancels only a listener created by an earlier unregister call for this callback; an unknown
     * callback returns false without touching SensorManager.
     */
    @Override
    public boolean unregister2(GeoSampleCallback olpGeoSampleCallback, int sensorType) {
        if (triggerListeners.containsKey(olpGeoSampleCallback)) {
            try {
                return SystemServiceHelper.getSensorManager().cancelTriggerSensor(
                    triggerListeners.get(olpGeoSampleCallback),
                    SystemServiceHelper.getSensorManager().getDefaultSensor(sensorType));
            } catch (Exception e) {
                Logger.debugThrowable("syssenorprd", e);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns null when the device has no default sensor of that type.
     */
    @Override
    public SensorInfo getLocation(int sensorType) {
        Sensor sensor = SystemServiceHelper.getSensorManager().getDefaultSensor(sensorType);
        if (sensor != null) {
            return toSensorInfo(sensor);
        }
        return null;
    }

    /**
     * Copies the sensor's static properties; id is filled only on API 24+ and otherwise keeps
     * SensorInfo's default.
     */
    private SensorInfo toSensorInfo(Sensor sensor) {
        SensorInfo sensorInfo = new SensorInfo();
        sensorInfo.name = sensor.getName();
        sensorInfo.vendor = sensor.getVendor();
        sensorInfo.sensorType = sensor.getType();
        sensorInfo.stringType = sensor.getStringType();
        sensorInfo.fifoMaxEventCount = sensor.getFifoMaxEventCount();
        sensorInfo.fifoReservedEventCount = sensor.getFifoReservedEventCount();
        if (Build.VERSION.SDK_INT >= 24) {
            sensorInfo.id = sensor.getId();
        }
        sensorInfo.maxDelay = sensor.getMaxDelay();
        sensorInfo.minDelay = sensor.getMinDelay();
        sensorInfo.power = sensor.getPower();
        sensorInfo.version = sensor.getVersion();
        sensorInfo.maxRange = sensor.getMaximumRange();
        sensorInfo.resolution = sensor.getResolution();

        return sensorInfo;
    }

    /**
     * Returns the cached wrapper, or creates and caches one, so each callback maps to exactly one
     * listener instance.
     */
    private SensorChangeListener getSensorListener(GeoCallback olpGeoCallback) {
        SensorChangeListener sensorChangeListener = null;
        if (sensorListeners.containsKey(olpGeoCallback)) {
            sensorChangeListener = sensorListeners.get(olpGeoCallback);
        } else {
            sensorChangeListener = new SensorChangeListener(olpGeoCallback);
            sensorListeners.put(olpGeoCallback, sensorChangeListener);
        }
        return sensorChangeListener;
    }

    private TriggerSensorListener getTriggerListener(GeoSampleCallback olpGeoSampleCallback) {
        TriggerSensorListener triggerSensorListener = null;
        if (triggerListeners.containsKey(olpGeoSampleCallback)) {
            triggerSensorListener = triggerListeners.get(olpGeoSampleCallback);
        } else {
            triggerSensorListener = new TriggerSensorListener(olpGeoSampleCallback);
            triggerListeners.put(olpGeoSampleCallback, triggerSensorListener);
        }
        return triggerSensorListener;
    }

    /**
     * 单次回调监听管理
     */
    public class TriggerSensorListener extends TriggerEventListener {

        private GeoSampleCallback callback;

        public TriggerSensorListener(GeoSampleCallback cb) {
            callback = cb;
        }

        /**
         * Forwards sensor type, event timestamp (nanoseconds) and values; events without a sensor
         * are dropped.
         */
        @Override
        public void onTrigger(TriggerEvent event) {
            if (callback != null && event != null && event.sensor != null) {
                callback.onSample(event.sensor.getType(), event.timestamp, event.values);
            }
        }
    }

    /**
     * 连续回调监听管理
     */
    public class SensorChangeListener implements SensorEventListener {

        private GeoCallback callback;

        public SensorChangeListener(GeoCallback cb) {
            callback = cb;
        }

        /**
         * Reports an accuracy change as onLocation(type, accuracy).
         */
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            if (callback != null && sensor != null) {
                callback.onLocation(sensor.getType(), accuracy);
            }
        }

        /**
         * Forwards each reading as sensor type, accuracy, timestamp and values to
         * onLocationUpdate.
         */
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (callback != null && event != null && event.sensor != null) {
                callback.onLocationUpdate(event.sensor.getType(), event.accuracy, event.timestamp, event.values);
            }
        }
    }
}
