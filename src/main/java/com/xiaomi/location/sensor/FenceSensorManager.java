/*
 * Watches passive location fixes and asks the pressure collector to start only when two
 * consecutive fixes fall inside a fixed latitude-longitude box less than five minutes apart.
 * Listener registration, fence checks and collector calls all run on one handler thread created by
 * init; start and stop only post work to it. Location callbacks are posted back to that thread
 * tagged with the listener object, so stop can drop any deliveries still queued.
 */
package com.xiaomi.location.sensor;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.xiaomi.location.common.bluetooth.PassiveLocationMonitor;
import com.xiaomi.location.common.log.Logger;

public class FenceSensorManager {
    private Handler handler;
    private PassiveLocationMonitor.LocationCallback listener;
    private PressureCollector collector;

    /**
     * elapsedRealtime of the previous fix. Starting at -1, with lastInFence false, means the first
     * fix can never start collection.
     */
    private long lastFixTime = -1;

    /**
     * Touched only on the handler thread; keeps the listener from being added or removed twice.
     */
    private boolean listening;
    private boolean lastInFence = false;

    private static FenceSensorManager instance;

    private FenceSensorManager() {

    }

    public static FenceSensorManager getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * Synchronized creation keeps two first callers from building two instances, and getInstance
     * skips the lock once one exists.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new FenceSensorManager();
        }
    }

    /**
     * Must run before start or stop, which post to the handler created here once. The listener
     * and collector are built on the handler thread, so work posted later to the same queue sees
     * them.
     */
    public synchronized void init(final Context context) {
        if (handler == null) {
            HandlerThread hLooperThread = new HandlerThread("metoknlp_sensor_manager");
            hLooperThread.start();
            handler = new Handler(hLooperThread.getLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener = new LocationForwarder();
                collector = new PressureCollector(context);
            }
        });
    }

    public synchronized void start() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                startLocating();
            }
        });
    }

    public synchronized void stop() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stopLocating();
                // Drops location deliveries still queued under the listener token, so none reaches
                // onLocation after stopping.
                handler.removeCallbacksAndMessages(listener);
                collector.stop();
            }
        });
    }

    private void startLocating() {
        if (!listening) {
            listening = true;
            PassiveLocationMonitor.getInstance().addListener(listener);
        }
    }

    private void stopLocating() {
        if (listening) {
            listening = false;
            PassiveLocationMonitor.getInstance().removeListener(listener);
        }
    }

    /**
     * 判断当前位置是否在围栏区域里面
     */
    private boolean isInFence(Location location) {
        double lng = location.getLongitude();
        double lat = location.getLatitude();
        // The inequalities are strict, so a point exactly on an edge counts as outside.
        return lng > 116.3248 && lng < 116.3315 && lat > 40.0273 && lat < 40.0303;
    }

    private void onLocation(Location location) {
        boolean isCurLocInFence = isInFence(location);
        long locFixTime = SystemClock.elapsedRealtime();
        Logger.debug("SensorManager", "received loc isCurLocInFence = " + isCurLocInFence + "  isLastLocInFence =" + lastInFence);
        // Example: in-box fixes at elapsedRealtime 1000000 and 1200000 are 200000 ms apart and
        // start the collector. A gap of 300000 or more, or either fix outside the box, stops it.
        if (lastInFence && isCurLocInFence && (locFixTime - lastFixTime) < 300000) {
            //上次定位和本次定位都在围栏内，且间隔小于5分钟，开始采集压力传感器
            collector.start();
        } else {
            //否则停止采集
            collector.stop();
        }
        lastInFence = isCurLocInFence;
        lastFixTime = locFixTime;
    }

    private class LocationForwarder implements PassiveLocationMonitor.LocationCallback {
        @Override
        public void onLocation(final Location location) {
            if (handler != null) {
                // postAtTime with the current uptime queues the fix at once, but tags it with this
                // forwarder, which is the listener token that stop removes by.
                handler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        if (location != null) FenceSensorManager.this.onLocation(location);
                    }
                }, LocationForwarder.this, SystemClock.uptimeMillis());
            }
        }
    }
}
