/*
 * Reads the ambient light level from every light sensor and keeps the latest value in one shared
 * SensorData object. getInstance lazily builds a single monitor, and the constructor starts a
 * dedicated HandlerThread for sensor callbacks. init must supply a Context before register, which
 * attaches the listener to each light sensor. unregister detaches it again.
 */
package com.xiaomi.location.common.bluetooth;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.xiaomi.location.common.log.Logger;

import java.util.List;

public class SensorMonitor {

    public static class SensorData {
        private float ambientLight;

        public float getAmbientLight() {
            return ambientLight;
        }

        public void setAmbientLight(float ambientLight) {
            this.ambientLight = ambientLight;
        }

        @Override
        public String toString() {
            return "SensorData{"
                    + ", ambientLightVal=" + ambientLight
                    + '}';
        }
    }

    /**
     * Double-checked locking; volatile makes sure other threads see a fully built instance.
     */
    private static volatile SensorMonitor instance;

    public static SensorMonitor getInstance() {
        if (instance == null) {
            synchronized (SensorMonitor.class) {
                if (instance == null) {
                    instance = new SensorMonitor();
                }
            }
        }
        return instance;
    }

    private Context context;

    private SensorManager sensorManager;

    private boolean registered = false;

    /**
     * The same object is returned on every call and updated in place; ambientLight reads 0 until
     * the first light event.
     */
    private final SensorData sensorData = new SensorData();

    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                // For a light sensor, values[0] is the illuminance in lux.
                sensorData.setAmbientLight(event.values[0]);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private final Handler handler;

    /**
     * Each construction starts a new HandlerThread, and every registered sensor delivers its
     * events on that thread.
     */
    public SensorMonitor() {
        HandlerThread thread = new HandlerThread("sensormonitor");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public SensorData getSensorData() {
        return sensorData;
    }

    /**
     * Must run before register; without it sensorManager is null and registerListeners returns
     * without registering.
     */
    public void init(Context context) {
        this.context = context;
        this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void register() {
        Logger.debug("SensorMonitor", "registerSensorEvent");
        if (registered) {
            return;
        }
        try {
            registerListeners();
        } catch (RuntimeException ex) {
            Logger.error("SensorMonitor", ex.toString());
        }
        // Set even when registerListeners returned early or threw, so later register calls return
        // at once until unregister runs.
        registered = true;
    }

    public void unregister() {
        if (registered) {
            try {
                unregisterListeners();
            } catch (RuntimeException ex) {
                Logger.error("SensorMonitor", ex.toString());
            }
        }
        // Cleared even when unregistering threw, so a later register retries.
        registered = false;
    }

    private void registerListeners() {
        if (sensorManager == null) {
            return;
        }
        // Registers the single listener on every light sensor the device lists, not just the
        // default one.
        List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
        for (int i = 0; i < sensorList.size(); i++) {
            Sensor sensor = sensorList.get(i);
            if (sensor.getType() == Sensor.TYPE_LIGHT) {
                sensorManager.registerListener(sensorListener,
                        sensor,
                        SensorManager.SENSOR_DELAY_NORMAL,
                        handler);
            }
        }
    }

    private void unregisterListeners() {
        if (sensorManager == null) {
            return;
        }
        Log.d("SensorMonitor", "unRegisterSensorEvent");
        List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
        for (int i = 0; i < sensorList.size(); i++) {
            Sensor sensor = sensorList.get(i);
            if (sensor.getType() == Sensor.TYPE_LIGHT) {
                sensorManager.unregisterListener(sensorListener, sensor);
            }
        }
    }
}
