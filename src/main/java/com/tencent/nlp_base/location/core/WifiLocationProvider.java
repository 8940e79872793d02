/*
 * Drives Wi-Fi scans for location and turns the scan broadcasts into WifiScanSnapshot events
 * posted to context. startUpLocked registers for broadcasts and schedules scanTask, which re-posts
 * itself on the shared static handler and asks for a scan only when no recent results have
 * arrived. onIntentReceived filters the Wi-Fi state and scan-results broadcasts, and
 * judgeWifiCallBack reads the results. handleWifiUpdate posts a snapshot only when the set of
 * BSSID-plus-level keys changed. An empty result posts WifiScanSnapshot.EMPTY once and triggers
 * one retry scan. shutDownLocked clears the handler and unregisters the receiver.
 */
package com.tencent.nlp_base.location.core;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;

import com.tencent.nlp_base.AppContext;
import com.tencent.nlp_base.gps.WifiScanSnapshot;
import com.tencent.nlp_base.log.LogFacade;
import com.tencent.nlp_base.util.TimeCorrector;
import com.tencent.nlp_base.location.provider.WifiProvider;
import com.tencent.nlp_base.location.wifi.WifiUtils;
import com.tencent.wifi.base.android.util.HandlerUtils;

import java.util.HashSet;
import java.util.List;

final class WifiLocationProvider extends WifiProvider implements WifiProvider.IntentListener {

    private static final String TAG = "LocationWifiProvider";

    /**
     * Lower bound on the delay between scanTask runs.
     */
    long requestIntervalMs;
    long initialScanInterval = 60 * 1000;
    private long snapshotTime;
    /**
     * True from start-up until the first EMPTY is posted; nothing in this class sets it again, so
     * at most one EMPTY is posted per start.
     */
    private boolean scanPending;
    /**
     * Each key is a BSSID joined with its signal level, so a changed level counts as a change.
     */
    private HashSet<String> scanKeys = new HashSet<>();
    /**
     * Allows only one retry scan per run of empty results; cleared by the next non-empty result.
     */
    private boolean retryScheduled;
    private volatile boolean started;
    /**
     * Static, so it is shared by every instance; scanTask always posts here.
     */
    static Handler handler;
    /**
     * Time of the last non-empty SCAN_RESULTS broadcast; scanTask skips scanning while it is
     * recent.
     */
    static volatile long lastWifiCallbackTime;

    public WifiLocationProvider(AppContext appContext) {
        super(appContext);
    }


    /**
     * initialInterval is stored as scanTimeout. The first scan runs now if at least fixTimeout ms
     * have passed since WifiUtils.lastScanTime, otherwise after the rest of that wait. Example:
     * fixTimeout 30000, last scan 10000 ms ago, so the delay is 20000 ms.
     */
    public final void startUpLocked(Handler handler1, long requestInterval, long initialInterval) {
        if (this.started) {
            return;
        }
        this.started = true;
        this.scanPending = true;
        handler = handler1;
        requestIntervalMs = requestInterval;
        scanTimeout = initialInterval;
        registerReceiver(this, handler);

        long curTime = System.currentTimeMillis();
        long sinceLastScanInterval = curTime - WifiUtils.lastScanTime;
        if (sinceLastScanInterval >= fixTimeout) {
            LogFacade.infoWithCode(TAG, "LocationWifiProvider -> startUpLocked, start scan wifi now", 161, false);
            WifiUtils.scanStartedOnStartUp = true;
            HandlerUtils.postDelayed(handler, scanTask, 0);
        } else {
            WifiUtils.scanStartedOnStartUp = false;
            long delay = Math.abs(fixTimeout - sinceLastScanInterval);
            LogFacade.infoWithCode(TAG, "LocationWifiProvider -> startUpLocked, start scan wifi delay " + delay, 161, false);
            HandlerUtils.postDelayed(handler, scanTask, delay);
        }
        LogFacade.infoWithCode(TAG, "LocationWifiProvider -> startUpLocked, sinceLastScanInterval=" + sinceLastScanInterval + ",lastScanTime=" + WifiUtils.lastScanTime + ",curTime=" + curTime, -1, false);
        LogFacade.infoWithCode(TAG, "LocationWifiProvider -> startUpLocked, mInitialScanInterval=" + scanTimeout + ",mRequestInterval=" + requestIntervalMs, -1, false);
    }

    public final void shutDownLocked() {
        if (!started) {
            return;
        }
        started = false;
        // Removes every task on the shared handler, not only scanTask.
        HandlerUtils.removeAll(handler);
        try {
            unregisterReceiver();
            LogFacade.infoWithCode(TAG, "LocationWifiProvider -> shutDownLocked -> unregisterReceiver success", -1, false);
            // Cleared only if unregistering did not throw. An empty key set makes the first result
            // after the next start post unconditionally.
            if (scanKeys != null) {
                scanKeys.clear();
            }
            LogFacade.infoWithCode(TAG, "LocationWifiProvider -> shutDownLocked", -1, false);
        } catch (Exception e) {
            LogFacade.infoWithCode(TAG, "LocationWifiProvider -> shutDownLocked -> unregisterReceiver failed", -1, false);
        }
    }

    @Override
    public final void onIntentReceived(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            String intentAction = intent.getAction();
            // Only the Wi-Fi state and scan-results actions get through; any other broadcast is
            // ignored.
            if (!"android.net.wifi.WIFI_STATE_CHANGED".equals(intentAction) && !"android.net.wifi.SCAN_RESULTS".equals(intentAction)) {
                return;
            }
            LogFacade.infoWithCode(TAG, "LocationWifiProvider -> wifi onReceive -> " + intentAction, -1, false);

            // On M and later, a scan-results broadcast whose EXTRA_RESULTS_UPDATED is false is
            // treated as empty without reading the results.
            if ("android.net.wifi.SCAN_RESULTS".equals(intentAction) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean isScanSuccess = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
                LogFacade.infoWithCode(TAG, "LocationWifiProvider -> wifi onReceive -> EXTRA_RESULTS_UPDATED: " + isScanSuccess, -1, false);
                if (isScanSuccess) {
                    judgeWifiCallBack(intentAction);
                    return;
                } else {
                    notifyEmpty();
                    return;
                }
            }
            judgeWifiCallBack(intentAction);
        } catch (Exception e) {
            LogFacade.errorWithThrowable(TAG, "LocationWifiProvider -> onReceive", e);
        }
    }

    /**
     * The last-callback time moves only for scan-results broadcasts, though both actions can post
     * a snapshot.
     */
    private void judgeWifiCallBack(String intentAction) {

        LogFacade.infoWithCode(TAG, "LocationWifiProvider -> onReceive -> judgeWifiCallBack: ", -1, false);
        List<ScanResult> scanResultList = WifiUtils.getScanResults(wifiManager, "android.net.wifi.SCAN_RESULTS".equals(intentAction), false);
        int wifiNum = scanResultList.size();
        LogFacade.infoWithCode(TAG, "LocationWifiProvider -> onReceive -> judgeWifiCallBack: " + intentAction + ", wf size:" + wifiNum, -1, false);
        LogFacade.infoWithCode("WATCH_WEIGHT", "[WATCH_WEIGHT]:location wifi onReceive, wifi size: " + wifiNum, -1, false);
        if (wifiNum > 0) {
            if ("android.net.wifi.SCAN_RESULTS".equals(intentAction)) {
                lastWifiCallbackTime = System.currentTimeMillis();
                LogFacade.infoWithCode(
                        TAG,
                        "LocationWifiProvider -> onReceive -> judgeWifiCallBack: update mLastWifiCallbackTime " + intentAction + ", mLastWifiCallbackTime:" + lastWifiCallbackTime,
                        -1, false
                );
            }
            handleWifiUpdate(scanResultList, "android.net.wifi.SCAN_RESULTS".equals(intentAction));
            retryScheduled = false;
        } else {
            notifyEmpty();
            // Retries at most once until a non-empty result clears retryScheduled.
            retryScan();
        }
    }

    private void retryScan() {
        if (!retryScheduled) {
            requestScan();
            retryScheduled = true;
        }
    }

    private void notifyEmpty() {
        if (scanPending) {
            context.postEvent(WifiScanSnapshot.EMPTY);
            scanPending = false;
        }
    }

    /**
     * A differing count rebuilds the keys and posts. An equal count adds the new keys to the set;
     * if the set grows, some BSSID or level changed, so it rebuilds and posts, and otherwise posts
     * nothing. Example: keys {A-50, B-60}, new scan A-50, B-62, so the set grows to 3, which is
     * not 2, and a snapshot is posted.
     */
    private void handleWifiUpdate(List<ScanResult> scanResultList, boolean isScanAvaliable) {
        if (scanKeys == null) {
            scanKeys = new HashSet<>();
        }
        LogFacade.infoWithCode(TAG, "LocationWifiProvider -> handleWifiUpdate -> isScanAvaliable: " + isScanAvaliable, -1, false);
        if (scanKeys.size() == 0) {
            for (ScanResult scanResult : scanResultList) {
                scanKeys.add(scanResult.BSSID + scanResult.level);
            }
            // The time is taken only when posting, so an unchanged scan leaves snapshotTime as it
            // was.
            snapshotTime = TimeCorrector.getCorrectedTime();
            LogFacade.infoWithCode(TAG, "LocationWifiProvider -> handleWifiUpdate -> first receiver", -1, false);
            postSnapshot(scanResultList, isScanAvaliable);
        } else {
            int size = scanKeys.size();
            if (size != scanResultList.size()) {
                scanKeys.clear();
                for (ScanResult scanResult : scanResultList) {
                    scanKeys.add(scanResult.BSSID + scanResult.level);
                }
                snapshotTime = TimeCorrector.getCorrectedTime();
                LogFacade.infoWithCode(TAG, "LocationWifiProvider -> handleWifiUpdate -> size not same", -1, false);
                postSnapshot(scanResultList, isScanAvaliable);

            } else {
                for (ScanResult scanResult : scanResultList) {
                    scanKeys.add(scanResult.BSSID + scanResult.level);
                }
                if (size != scanKeys.size()) {
                    scanKeys.clear();
                    for (ScanResult scanResult : scanResultList) {
                        scanKeys.add(scanResult.BSSID + scanResult.level);
                    }
                    snapshotTime = TimeCorrector.getCorrectedTime();
                    LogFacade.infoWithCode(TAG, "LocationWifiProvider -> handleWifiUpdate -> size same,but mac is not same", -1, false);
                    postSnapshot(scanResultList, isScanAvaliable);
                } else {
                    LogFacade.infoWithCode(TAG, "handleWifiUpdate -> size same,mac and rssi same", 161, false);
                }
            }
        }
    }


    private void postSnapshot(List<ScanResult> scanResultList, boolean isScanAvaliable) {
        // Pairs the results with the current Wi-Fi state and whether they came from a scan-results
        // broadcast.
        WifiScanSnapshot snapshot = new WifiScanSnapshot(scanResultList, snapshotTime, WifiUtils.getWifiState(wifiManager), isScanAvaliable);
        context.postEvent(snapshot);
    }

    @Override
    public final String getProviderName() {
        return "LocationWifiProvider";
    }

    final Runnable scanTask = new Runnable() {
        @Override
        public final void run() {
            // A scan is requested when the last callback is at least getSequence() * scanTimeout -
            // 4000 ms old; the 4000 ms margin lets a scan go ahead slightly early. Example:
            // sequence 1 and scanTimeout 20000 give a threshold of 16000, so a 17000 ms gap scans.
            long maxScanInterval = getSequence() * scanTimeout - 4000;
            long curTime = System.currentTimeMillis();
            long lastWifiCallbackInterval = curTime - lastWifiCallbackTime;
            LogFacade.infoWithCode(TAG, "[WATCH_WEIGHT]:LocationWifiProvider -> init -> interval:" + lastWifiCallbackInterval + ", maxInterval:" + maxScanInterval, -1, false);
            if (lastWifiCallbackInterval >= maxScanInterval) {
                LogFacade.infoWithCode(TAG, "[WATCH_WEIGHT]:LocationWifiProvider -> init -> tryScanNow", -1, false);
                requestScan();
            } else {
                LogFacade.infoWithCode(TAG, "[WATCH_WEIGHT]:LocationWifiProvider -> init -> this scan is canceled!", -1, false);
            }
            LogFacade.infoWithCode(TAG, "[WATCH_WEIGHT]:LocationWifiProvider -> init -> getTimeRatio() * mInitialScanInterval = " + getSequence() + "," + (getSequence() * scanTimeout), -1, false);
            long timeRatio = getSequence() * scanTimeout;
            // Removing before posting keeps a single pending copy. Example: requestIntervalMs
            // 10000 and a product of 20000 give a next run in 20000 ms.
            HandlerUtils.removeCallbacks(handler, this);
            LogFacade.infoWithCode(TAG, "LocationWifiProvider -> scheduleWifiScan, delay=" + Math.max(requestIntervalMs, timeRatio), -1, false);
            HandlerUtils.postDelayed(handler, this, Math.max(requestIntervalMs, timeRatio));

        }
    };

}
