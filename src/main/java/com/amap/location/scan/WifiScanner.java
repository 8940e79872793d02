/*
 * Keeps the latest Wi-Fi scan results and drives scanning through messages posted to a job-bound
 * handler, whose WifiEventHandler does the work. enableScan posts a message that registers the
 * Wi-Fi result and config listeners, requests a scan and refreshes lastTimestamp. pauseScan posts
 * one that unregisters them, clears results and detaches the handler. Each fresh result list
 * replaces results under lock and is saved, and when cacheEnabled is set the next scan request is
 * scheduled maxCount later. getSnapshot copies results under the same lock for readers on other
 * threads.
 */
package com.amap.location.scan;

import com.amap.location.collect.CollectionConfig;
import com.amap.location.collect.store.SignalStore;
import com.amap.location.support.AppHub;
import com.amap.location.support.aging.AgingManager;
import com.amap.location.support.log.Logger;
import com.amap.location.support.wifi.WifiInfo2;
import com.amap.location.support.module.upload.UploadRecord;
import com.amap.location.support.module.result.ResultListener;
import com.amap.location.support.task.EventCallback;
import com.amap.location.support.task.Job;
import com.amap.location.support.task.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

public class WifiScanner {

    private final Object lock = new Object();

    private TaskExecutor handler;
    /**
     * Taken from getGpsEnabled; when false requestScan does nothing and results never trigger
     * rescheduling.
     */
    private boolean cacheEnabled;
    /**
     * Taken from getIntervalMs and used as the delay given to scheduleAt for the next scan
     * request.
     */
    private int maxCount;
    private List<WifiInfo2> results = new ArrayList<>();
    private long lastScanTime = 0;
    /**
     * Starts at -1 and returns to -1 whenever the Wi-Fi module has no last result.
     */
    private long lastTimestamp = -1;
    /**
     * The write side is held while posting the enable message and while detaching the handler; the
     * read side wraps the other locked handler calls, so those calls do not overlap the detach.
     */
    private ReentrantReadWriteLock rwLock;

    static class Snapshot {
        List<WifiInfo2> results = new ArrayList<>();
        long timestamp;
    }

    public WifiScanner(CollectionConfig.TrackConfig config, Job job) {
        cacheEnabled = config.getGpsEnabled();
        maxCount = config.getIntervalMs();
        handler = AppHub.getExecutorFactory().createHandler(job, new WifiEventHandler());
        rwLock = new ReentrantReadWriteLock();
    }

    void enableScan() {
        rwLock.writeLock().lock();
        try {
            handler.hasFlag(WifiEventHandler.MSG_REFRESH_LISTENERS);
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    void pauseScan() {
        rwLock.readLock().lock();
        try {
            handler.hasFlag(WifiEventHandler.MSG_UNREGISTER_LISTENERS);
        } finally {
            rwLock.readLock().unlock();
        }
    }

    void ensureScanning() {
        rwLock.readLock().lock();
        try {
            if (!handler.isDone(WifiEventHandler.MSG_REQUEST_SCAN)) {
                handler.hasFlag(WifiEventHandler.MSG_REQUEST_SCAN);
            }
        } finally {
            rwLock.readLock().unlock();
        }
    }

    void restartScan() {
        rwLock.readLock().lock();
        try {
            handler.setState(WifiEventHandler.MSG_REQUEST_SCAN);
        } finally {
            rwLock.readLock().unlock();
        }
    }

    private final class WifiEventHandler implements EventCallback {

        private static final int MSG_REFRESH_LISTENERS = 0;
        private static final int MSG_UNREGISTER_LISTENERS = 1;
        private static final int MSG_REQUEST_SCAN = 2;

        @Override
        public void onEvent(int event, int value1, int value2, Object value3) {
            switch (event) {
                // One try covers all three steps, so a failure while registering skips the scan
                // request and the timestamp refresh.
                case MSG_REFRESH_LISTENERS:
                    try {
                        registerListeners();
                        requestScan();
                        refreshTimestamp();
                    } catch (Throwable t1) {
                        Logger.debugThrowable("WifiScanner", t1);
                    }
                    break;
                case MSG_UNREGISTER_LISTENERS:
                    try {
                        unregisterListeners();
                        // Results are cleared and listeners removed before the handler is detached
                        // under the write lock.
                        rwLock.writeLock().lock();
                        try {
                            handler.attach(null);
                        } finally {
                            rwLock.writeLock().unlock();
                        }
                    } catch (Throwable t2) {
                        Logger.debugThrowable("WifiScanner", t2);
                    }
                    break;
                case MSG_REQUEST_SCAN:
                    try {
                        requestScan();
                    } catch (Throwable t3) {
                        Logger.debugThrowable("WifiScanner", t3);
                    }
                    break;
            }
        }
    }

    private void refreshTimestamp() {
        WifiInfo2 wifiInfo = AppHub.getModules().getWifiModule().getLastResult();
        if (wifiInfo != null) {
            // lastTimestamp is filled from the result's mac field.
            lastTimestamp = wifiInfo.mac;
        } else {
            lastTimestamp = -1;
        }
        // Aging receives the result even when it is null.
        AgingManager.getInstance().addWifiInfo(wifiInfo);
    }

    long getLastTimestamp() {
        return lastTimestamp;
    }

    boolean isScanning() {
        return AppHub.getModules().getWifiModule().isStarted()
                || AppHub.getModules().getWifiModule().isValid();
    }

    Snapshot getSnapshot() {
        Snapshot snapshot = new Snapshot();
        synchronized (lock) {
            // A null results list yields an empty snapshot with timestamp 0; otherwise the copy
            // lets callers iterate without holding lock.
            if (results == null) {
                return snapshot;
            }
            snapshot.results.addAll(results);
            snapshot.timestamp = lastScanTime;
        }
        return snapshot;
    }

    private UploadRecord refreshListener = new UploadRecord() {

        @Override
        public long getTimestamp() {
            // Event 16 posts refreshTimestamp to the handler rather than running it on the
            // caller's thread.
            return 16;
        }

        @Override
        public void append2(long timestamp, JSONObject data) {
            if (timestamp == getTimestamp()) {
                handler.submit(new Runnable() {

                    @Override
                    public void run() {
                        refreshTimestamp();
                    }
                });
            }
        }
    };

    private ResultListener wifiListener = new ResultListener() {
        @Override
        public void onResults(List<WifiInfo2> scanResults, boolean isFresh) {
            try {
                // Only fresh results replace the list and scan time; stale deliveries still reach
                // the rescheduling below.
                if (isFresh) {
                    synchronized (lock) {
                        AgingManager.getInstance().addWifiInfos(scanResults);
                        // lastScanTime uses the wall clock, unlike ScanCache's elapsed clock, and
                        // unregisterListeners resets it to 0.
                        lastScanTime = AppHub.getClock().getCurrentTime();
                        results.clear();
                        results.addAll(scanResults);
                        SignalStore.saveWifis(results);
                    }
                }

                if (cacheEnabled) {
                    rwLock.readLock().lock();
                    try {
                        // setState on the request code, then scheduleAt, queues the next request
                        // maxCount after this result, so scans repeat while results keep arriving.
                        handler.setState(WifiEventHandler.MSG_REQUEST_SCAN);
                        handler.scheduleAt(WifiEventHandler.MSG_REQUEST_SCAN, maxCount);
                    } finally {
                        rwLock.readLock().unlock();
                    }
                }
            } catch (Throwable t) {
                Logger.debugThrowable("WifiScanner", t);
            }
        }
    };

    private void registerListeners() {
        AppHub.getModules().getWifiModule().addListener(wifiListener, handler.getCurrentJob());
        AppHub.getModules().getConfigModule().shouldUpload(refreshListener, handler.getCurrentJob());
    }

    private void unregisterListeners() {
        synchronized (lock) {
            lastScanTime = 0;
            if (results != null) {
                results.clear();
            }
        }
        AppHub.getModules().getConfigModule().removeListener(refreshListener);
        AppHub.getModules().getWifiModule().removeListener(wifiListener);
    }

    private void requestScan() {
        // Nothing is requested when caching is off or the Wi-Fi module is not started;
        // isFinished's return is ignored and its exceptions only logged.
        if (!cacheEnabled) {
            return;
        }
        if (!AppHub.getModules().getWifiModule().isStarted()) {
            return;
        }
        try {
            AppHub.getModules().getWifiModule().isFinished();
        } catch (Exception e) {
            Logger.debugThrowable("WifiScanner", e);
        }
    }
}
