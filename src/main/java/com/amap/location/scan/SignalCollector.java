/*
 * Pairs GPS fixes with Wi-Fi and cell scan data. start registers a scan task and a status listener
 * with the GPS module. Each accepted fix wakes both signal sources, rearms a 30-second timer that
 * stops them again, and passes the fix and a ScanPage built from both sources to the callback.
 * Scan-complete events switch Wi-Fi scanning by signal level before being forwarded. stop
 * unregisters both listeners and cancels the timer without stopping the sources themselves.
 */
package com.amap.location.scan;

import com.amap.location.collect.CollectionConfig;
import com.amap.location.collect.model.scan.ScanPage;
import com.amap.location.util.LocationUtil;
import com.amap.location.support.AppHub;
import com.amap.location.support.dispatch.CommandRouter;
import com.amap.location.support.log.Logger;
import com.amap.location.support.model.scan.ScanPoint;
import com.amap.location.support.model.location.ScanRequestImpl;
import com.amap.location.support.model.location.ScanRequest;
import com.amap.location.support.module.scan.ScanStatusListener;
import com.amap.location.support.module.scan.ScanTask;
import com.amap.location.support.task.Job;
import com.amap.location.support.task.TaskExecutor;
import com.amap.location.support.version.VersionInfo;

import java.util.List;

public class SignalCollector {

    /**
     * start and stop synchronize on this lock; the fix handler and the signal-level update run
     * without it.
     */
    private final Object lock = new Object();
    private boolean running;
    private WifiScanner wifiScanner;
    private ScanCache cellCache;
    private Callback callback;
    private TaskExecutor handler;
    /**
     * Starts false, so the first level below 4 triggers restartScan, while a first level of 4 or
     * more changes nothing.
     */
    private boolean goodSignal;
    private boolean started = false;

    private Job locationConfig;

    public interface Callback {
        void onScanResults(int level, float progress, List<ScanPoint> scanProgress);

        void onLocationCollected(ScanRequestImpl location, ScanPage data);
    }

    private ScanTask collectionListener = new ScanTask("collection") {
        @Override
        public void handle(ScanRequest request) {
            // Requests of any other type, and any that arrive after stop, are dropped silently.
            if (!(request instanceof ScanRequestImpl)) {
                return;
            }
            ScanRequestImpl location = (ScanRequestImpl) request;
            if (!running) {
                return;
            }
            // Fixes are also dropped when the version equals 1, when the source type is -1, or
            // while a navigation command is active.
            boolean isOffLine = VersionInfo.getVersion() == 1;
            boolean isNavi = CommandRouter.isNavCmd();
            if (isOffLine) {
                return;
            }
            if (location.getSourceType() == -1) {
                return;
            }
            if (isNavi) {
                return;
            }

            try {
                if (!LocationUtil.isValidGpsFix(location)) {
                    return;
                }
                // Removing the pending task before reposting it means the sources stop 30 seconds
                // after the last valid fix, not the first. For example, fixes at 0 s and 20 s stop
                // them at 50 s.
                if (handler != null) {
                    handler.remove(refreshTask);
                    handler.submitDelayed(refreshTask, 30 * 1000);
                }
                // Sources are started before the snapshot is read. The page for the first fix
                // after a pause may therefore hold only what the scanner already had.
                startSources();

                if (callback != null) {
                    WifiScanner.Snapshot snapshot = wifiScanner.getSnapshot();
                    ScanPage page = new ScanPage();
                    page.location = location;
                    page.wifiList = snapshot.results;
                    page.gpsTime = wifiScanner.getLastTimestamp();
                    page.isWifiOpen = wifiScanner.isScanning();
                    page.scanTime = snapshot.timestamp;
                    page.networkType = (byte) AppHub.getModules().getCellModule().getNetworkType();
                    page.carrierOp = AppHub.getModules().getCellModule().getOperator();
                    page.cellInfo = cellCache.getScanResults();
                    page.isCellOpen = !cellCache.isEnabled();

                    callback.onLocationCollected(location, page);
                }
            } catch (Throwable e) {
                Logger.debugThrowable("SignalWrapper", e);
            }
        }

        @Override
        public void cancel(String taskId) {

        }

        @Override
        public void process(String taskId) {

        }

        @Override
        public void processWithPriority(String taskId, int priority) {

        }
    };

    private com.amap.location.support.module.scan.ScanStatusListener signalListener = new ScanStatusListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onScanComplete(int level, float progress, List<ScanPoint> scanProgress) {
            updateSignalLevel(level);
            if (callback != null) {
                callback.onScanResults(level, progress, scanProgress);
            }
        }

        @Override
        public void onStop() {

        }
    };

    /**
     * The executor handler and both sources are built on the same job, which is also used to
     * register the listeners in start.
     */
    public SignalCollector(CollectionConfig.TrackConfig config, Callback callback, Job job) {
        this.locationConfig = job;
        this.handler = AppHub.getExecutorFactory().createHandler(job, null);
        this.callback = callback;
        this.wifiScanner = new WifiScanner(config, job);
        this.cellCache = new ScanCache(config, job);
    }

    public void start() {
        synchronized (lock) {
            running = true;
            try {
                // The task is marked running before it is registered, so the first fix it receives
                // is not ignored.
                collectionListener.setRunning(true);
                AppHub.getModules().getGpsModule().addScanTask(collectionListener, locationConfig);
                AppHub.getModules().getGpsModule().addStatusListener(signalListener, locationConfig);
            } catch (Throwable t) {
                Logger.debugThrowable("SignalWrapper", t);
            }
        }
    }

    public void stop() {
        synchronized (lock) {
            running = false;
            try {
                AppHub.getModules().getGpsModule().removeStatusListener(signalListener);
                AppHub.getModules().getGpsModule().removeScanTask(collectionListener);
                if (handler != null) {
                    handler.remove(refreshTask);
                }
            } catch (SecurityException e) {
                Logger.reportError(e);
            } catch (Throwable t) {
                Logger.debugThrowable("SignalWrapper", t);
            }
        }
    }

    /**
     * The started flag makes repeated fixes cheap: the sources are enabled once per active period.
     * stopSources clears the flag so the next fix enables them again.
     */
    private void startSources() {
        if (!started) {
            wifiScanner.enableScan();
            cellCache.start();
        }
        started = true;
    }

    public void stopSources() {
        if (started) {
            cellCache.stop();
            wifiScanner.pauseScan();
        }
        started = false;
    }

    /**
     * Posted by the fix handler and removed by stop, so it fires only after 30 seconds pass with
     * no valid fix.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            stopSources();
        }
    };

    private void updateSignalLevel(int level) {
        // Levels below 4 count as good signal. Moving from 5 to 2 calls restartScan, moving from 3
        // to 6 calls ensureScanning, and staying on the same side does nothing.
        boolean nextGoodSignal = level < 4;
        if (goodSignal != nextGoodSignal) {
            goodSignal = nextGoodSignal;
            if (goodSignal) {
                wifiScanner.restartScan();
            } else {
                wifiScanner.ensureScanning();
            }
        }
    }

}
