/*
 * Starts and stops the data collectors (DataManager, location, usage, cell motion, sensor) and
 * passive location monitoring on one background handler thread. Each depends on a device-level
 * feature switch and on the flags in CollectConfig. initialize creates the thread once and sets
 * the switch from whether the device is a phone. initialize, refresh and setFeatureEnabled all end
 * in runFeatureControl, which posts one task that brings every collector in line with the current
 * flags. Each start/stop pair checks its own boolean, so running the task repeatedly only changes
 * collectors whose state differs. CollectConfig.init should run first, because the mode it sets is
 * checked in runFeatureControl and passed to DataManager.
 */
package com.xiaomi.location.collect;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.xiaomi.location.common.LocationSdk;
import com.xiaomi.location.common.bluetooth.PassiveLocationMonitor;
import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.common.util.DeviceUtils;
import com.xiaomi.location.common.util.RegionUtil;
import com.xiaomi.location.b.quality.QualityManager;
import com.xiaomi.location.sensor.FenceSensorManager;

public class CollectManager {
    private final static String TAG = "CollectManager";
    private static CollectManager instance;
    /**
     * controlLock wraps every runFeatureControl call made from this class and the start/stop of
     * the location and sensor collectors; instanceLock only guards singleton creation.
     */
    private static final Object controlLock = new Object();
    private static final Object instanceLock = new Object();

    /**
     * Both are null until initialize, so setFeatureEnabled and runFeatureControl do nothing before
     * it runs.
     */
    private HandlerThread handlerThread;
    private Handler handler;

    private Context appContext;
    private DataManager wifiCollector;
    private LocationUsage usageCollector;
    private LocationInfoCollector locationCollector;
    private QualityManager cellMotionCollector;
    private FenceSensorManager sensorCollector;

    /**
     * started makes the thread setup in initialize happen once; featureEnabled is the master
     * switch; each *Collecting flag records whether its collector was started and is set before
     * the collector is created or stopped.
     */
    private boolean started;
    private boolean featureEnabled;
    private boolean wifiCollecting;
    private boolean locationCollecting;
    private boolean sensorCollecting;
    private boolean usageCollecting;
    private boolean cellMotionCollecting;

    public static CollectManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new CollectManager();
                }
            }
        }

        return instance;
    }

    private CollectManager() {

    }

    /**
     * appContext is replaced on every call, but the thread, handler and featureEnabled are set
     * only the first time, and later calls do not run feature control again.
     */
    public void initialize(Context context) {
        appContext = context.getApplicationContext();
        if (!started) {
            started = true;
            handlerThread = new HandlerThread("metoknlp_cl");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());

            // Non-phone devices start with the switch off, so runFeatureControl stops every
            // collector until setFeatureEnabled(true) is called.
            this.featureEnabled = DeviceUtils.isPhoneDevice(this.appContext);

            synchronized (controlLock) {
                runFeatureControl();
            }
        }
    }

    /**
     * Posted so that featureEnabled is compared and updated on the collector thread; before
     * initialize the request is dropped.
     */
    public void setFeatureEnabled(final boolean enabled) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    applyFeatureEnabled(enabled);
                }
            });
        }
    }

    /**
     * Call after CollectConfig.applyConfig so that the collectors follow the new flags.
     */
    public void refresh() {
        synchronized (controlLock) {
            runFeatureControl();
        }
    }

    /**
     * Only cancels the DataManager's scheduled check; wifiCollecting stays true, so a later
     * runFeatureControl calls update on this same collector instead of creating a new one.
     */
    public void pauseWifiCollecting() {
        if (wifiCollector != null) {
            wifiCollector.cancelCheck();
        }
    }

    public void resumeWifiCollecting() {
        if (wifiCollector != null) {
            wifiCollector.scheduleCheck();
        }
    }

    /**
     * Runs on the handler thread; when the value is unchanged, no work is done at all.
     */
    private void applyFeatureEnabled(boolean enabled) {
        if (this.featureEnabled != enabled) {
            this.featureEnabled = enabled;

            synchronized (controlLock) {
                runFeatureControl();
            }
        }
    }

    /**
     * A DataManager is created only when collection is not yet running, using the mode from
     * CollectConfig. While collection is already running, each pass just calls update on the
     * existing one.
     */
    private void startWifiCollecting() {
        if (!wifiCollecting) {
            Logger.debug(TAG, "start collecting");
            wifiCollecting = true;

            LocationSdk.ProductType mode = CollectConfig.getInstance().getCollectMode();

            wifiCollector = new DataManager(appContext, mode);
            wifiCollector.start();
        }

        if (wifiCollecting && wifiCollector != null) {
            wifiCollector.update();
        }
    }

    /**
     * The reference is cleared after stop so the next start builds a new DataManager.
     */
    private void stopWifiCollecting() {
        if (wifiCollecting) {
            Logger.debug(TAG, "stop collecting");
            wifiCollecting = false;

            if (wifiCollector != null) {
                wifiCollector.stop();
                wifiCollector = null;
            }
        }
    }

    /**
     * Needs handlerThread, so initialize must have run first; the collector comes from
     * LocationInfoCollector.getInstance on each start.
     */
    private void startLocationCollecting() {
        if (!locationCollecting && handlerThread != null) {
            Logger.debug(TAG, "start collect location");
            locationCollecting = true;

            synchronized (controlLock) {
                locationCollector = LocationInfoCollector.getInstance(appContext);
                locationCollector.start();
            }
        }
    }

    /**
     * Public, unlike the other stop methods; the collector is stopped and cleared under
     * controlLock.
     */
    public void stopLocationCollecting() {
        if (locationCollecting) {
            Logger.debug(TAG, "stop collect location");
            locationCollecting = false;

            synchronized (controlLock) {
                if (locationCollector != null) {
                    locationCollector.stop();
                    locationCollector = null;
                }
            }
        }
    }

    private void startUsageCollecting() {
        if (!usageCollecting) {
            Logger.debug(TAG, "start collect usage");
            usageCollecting = true;

            usageCollector = LocationUsage.getInstance(appContext);
            usageCollector.start();
        }
    }

    private void stopUsageCollecting() {
        if (usageCollecting) {
            Logger.debug(TAG, "stop collect usage");
            usageCollecting = false;

            if (usageCollector != null) {
                usageCollector.stop();
                usageCollector = null;
            }
        }
    }

    /**
     * No log and no handlerThread check, unlike the location and sensor starts;
     * QualityManager.init is called from CollectConfig.init.
     */
    private void startCellMotionCollecting() {
        if (!cellMotionCollecting) {
            cellMotionCollecting = true;
            cellMotionCollector = QualityManager.getInstance();
            cellMotionCollector.start();
        }
    }

    /**
     * Looks up the singleton again before stopping, then drops the reference.
     */
    private void stopCellMotionCollecting() {
        if (cellMotionCollecting) {
            cellMotionCollecting = false;
            cellMotionCollector = QualityManager.getInstance();
            cellMotionCollector.stop();
            cellMotionCollector = null;
        }
    }

    /**
     * init(appContext) runs on every start, always before start.
     */
    private void startSensorCollecting() {
        if (!sensorCollecting && handlerThread != null) {
            Logger.debug(TAG, "start collect sensor");
            sensorCollecting = true;

            synchronized (controlLock) {
                sensorCollector = FenceSensorManager.getInstance();
                sensorCollector.init(appContext);
                sensorCollector.start();
            }
        }
    }

    private void stopSensorCollecting() {
        if (sensorCollecting) {
            Logger.debug(TAG, "stop collect sensor");
            sensorCollecting = false;

            synchronized (controlLock) {
                if (sensorCollector != null) {
                    sensorCollector.stop();
                    sensorCollector = null;
                }
            }
        }
    }

    /**
     * The lock that callers hold covers only this check and the post; the collectors change later
     * on the handler thread. With mode FLP outside the China region it returns before posting, so
     * each collector keeps the state it already had.
     */
    public void runFeatureControl() {
        Logger.debug(TAG, "runFeatureControl");

        if (CollectConfig.getInstance().getCollectMode() == LocationSdk.ProductType.FLP &&
                !RegionUtil.isChinaRegion()) {
            Logger.info(TAG, "no run feature control ");
            return;
        }

        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Passive monitoring follows featureEnabled alone, not any CollectConfig flag.
                if (featureEnabled) {
                    PassiveLocationMonitor.getInstance().startMonitoring();
                } else {
                    PassiveLocationMonitor.getInstance().stopMonitoring();
                }

                // Each collector is handled on its own, in this fixed order. For example, with
                // featureEnabled true, GPS off and passive on, both the Wi-Fi and location
                // conditions hold, while usage, cell motion and sensor follow their own flags.
                if (featureEnabled && CollectConfig.getInstance().isCollectEnabled()) {
                    startWifiCollecting();
                } else {
                    stopWifiCollecting();
                }

                if (featureEnabled && CollectConfig.getInstance().isAnyLocationEnabled()) {
                    startLocationCollecting();
                } else {
                    stopLocationCollecting();
                }

                if (featureEnabled && CollectConfig.getInstance().isUsageEnabled()) {
                    startUsageCollecting();
                } else {
                    stopUsageCollecting();
                }

                if (featureEnabled && CollectConfig.getInstance().isCellMotionEnabled()) {
                    startCellMotionCollecting();
                } else {
                    stopCellMotionCollecting();
                }

                if (featureEnabled && CollectConfig.getInstance().isSensorEnabled()) {
                    startSensorCollecting();
                } else {
                    stopSensorCollecting();
                }
            }
        });
    }
}
