/*
 * Keeps the latest light and pressure readings for feature records through one shared instance.
 * start spawns a dedicated thread, and that thread's job builds the handler and sets ready; enable
 * and disable do nothing until then. enable subscribes the callback to each present sensor on that
 * handler. The callback stores each reading with the clock time, and fillFeatures copies only
 * readings from the last 1500 ms, together with two satellite counts. stop runs disable and clears
 * ready, so start must run again before enabling.
 */
package com.amap.location.fps;

import com.amap.location.support.AppHub;
import com.amap.location.support.log.Logger;
import com.amap.location.support.model.FpsRecord;
import com.amap.location.support.sensor.SensorInfo;
import com.amap.location.support.module.geo.GeoCallback;
import com.amap.location.support.task.Job;
import com.amap.location.support.task.Startable;
import com.amap.location.support.task.TaskExecutor;
import com.amap.location.support.task.TaskListener;

public class FpsSensorManager {
  private static volatile FpsSensorManager instance;

  public static FpsSensorManager getInstance() {
    if (instance == null) {
      synchronized (FpsSensorManager.class) {
        if (instance == null) {
          instance = new FpsSensorManager();
        }
      }
    }
    return instance;
  }

  private FpsSensorManager() {
  }

  private TaskExecutor sensorHandle;
  private Startable sensorTask;
  private boolean enabled;
  /**
   * Volatile because it is set on the sensor thread and read by callers of start, enable and
   * disable.
   */
  private volatile boolean ready;

  private float lightValue;
  private long lightTime;
  private float pressureValue;
  private long pressureTime;

  private GeoCallback sensorCallback = new GeoCallback() {
    @Override
    public void onLocation(int type, int count) {
    }

    @Override
    public void onLocationUpdate(int type, int count, long time, float[] data) {
      // 5: light sensor, 6: pressure sensor
      switch (type) {
        case 5:
          updateLight(data[0]);
          break;
        case 6:
          updatePressure(data[0]);
          break;
      }
    }
  };

  public void start() {
    // Returns once the thread job has set ready.
    if (ready) {
      return;
    }

    SensorInfo light = AppHub.getDevice().getSensorManager().getLocation(5);
    SensorInfo pressure = AppHub.getDevice().getSensorManager().getLocation(6);
    // With neither sensor present, no thread is made and ready stays false, so later enable and
    // disable calls return at once.
    if (light == null && pressure == null) {
      return;
    }

    if (sensorTask == null || sensorHandle == null) {
      sensorTask = AppHub.getThreadFactory().newThread("fpsSensor", 10, new TaskListener() {
        @Override
        public void onJob(Job manager) {
          sensorHandle = AppHub.getThreadFactory().createHandler(manager, null);
          ready = true;
          Logger.verbose("FpsSensorFeatureManager", "fps sensor init");
        }
      });
      sensorTask.start();
    }
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void enable() {
    if (!ready) {
      return;
    }

    if (enabled) {
      return;
    }
    // Set before the config check, so with sensors switched off in SchedulerConfig the manager
    // still counts as enabled, and further enable calls return early until disable runs.
    enabled = true;

    try {
      if (!SchedulerConfig.sensorEnabled) {
        return;
      }

      if (hasSensor(5)) {
        // Readings are delivered through sensorHandle, so the callback runs on the fpsSensor
        // thread.
        AppHub.getDevice().getSensorManager().startTracking(sensorCallback, 5, 3, 0, sensorHandle);
      }

      if (hasSensor(6)) {
        AppHub.getDevice().getSensorManager().startTracking(sensorCallback, 6, 3, 0, sensorHandle);
      }
    } catch (Exception e) {
      Logger.debugThrowable("FpsSensorFeatureManager", e);
    }
  }

  public void disable() {
    if (!ready) {
      return;
    }

    if (!enabled) {
      return;
    }
    enabled = false;

    try {
      if (SchedulerConfig.sensorEnabled) {
        if (hasSensor(5)) {
          AppHub.getDevice().getSensorManager().register(sensorCallback, 5);
        }
        if (hasSensor(6)) {
          AppHub.getDevice().getSensorManager().register(sensorCallback, 6);
        }
      }

      if (sensorHandle != null) {
        sensorHandle.attach(null);
      }
    } catch (Exception e) {
      Logger.debugThrowable("FpsSensorFeatureManager", e);
    }
  }

  public void stop() {
    disable();

    try {
      if (sensorTask != null) {
        sensorTask.isReady();
      }
      if(sensorHandle != null) {
        sensorHandle = null;
      }
    } catch (Exception e) {
      Logger.debugThrowable("FpsSensorFeatureManager", e);
    }
    // Cleared last so that the disable call above still runs with ready true.
    ready = false;
    Logger.verbose("FpsSensorFeatureManager", "fps sensor stop");
  }

  public void fillFeatures(FpsRecord env) {
    // Every field is reset first, so a stale or missing reading, or a failed satellite query,
    // leaves zero instead of a value from an earlier record.
    env.pressure = 0;
    env.light = 0;
    env.cn0Count[0] = 0;
    env.cn0Count[1] = 0;
    if (isFresh(pressureTime, 1500)) {
      env.pressure = pressureValue;
    }
    if (isFresh(lightTime, 1500)) {
      env.light = lightValue;
    }
    try {
      // Both counts pass the same 1500 that serves as the freshness window; a failure in either
      // call is only logged.
      env.cn0Count[0] = AppHub.getDevice().getGnssManager().countSatellites(0, 1500);
      env.cn0Count[1] = AppHub.getDevice().getGnssManager().countSatellites(20, 1500);
    } catch (Exception e) {
      Logger.debugThrowable("FpsSensorFeatureManager", e);
    }
  }

  private boolean hasSensor(int type) {
    return AppHub.getDevice().getSensorManager().getLocation(type) != null;
  }

  private void updateLight(float value) {
    lightValue = value;
    lightTime = AppHub.getClock().now();
  }

  private void updatePressure(float value) {
    // Readings above 10000 are clamped, e.g. 10250 is stored as 10000.
    pressureValue = value > 10000 ? 10000 : value;
    pressureTime = AppHub.getClock().now();
  }

  private boolean isFresh(long updateTime, int expiration) {
    // A time of zero means the sensor has not reported since the manager was created, so the
    // record field stays 0.
    if (updateTime <= 0) {
      return false;
    }
    long now = AppHub.getClock().now();
    // The absolute difference makes a reading dated up to 1500 ms ahead of now count as fresh too;
    // e.g. an update at 1000 with now at 2600 gives 1600, which is over 1500, so it is stale.
    return Math.abs(now - updateTime) <= expiration;
  }

}
