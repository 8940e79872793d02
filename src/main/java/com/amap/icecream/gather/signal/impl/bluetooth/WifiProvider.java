/*
 * Reads Wi-Fi scan results and connection info and converts them to NamedEntry objects typed as
 * WifiInfo2. addListener(listener, job) stores the listener and registers a receiver for
 * scan-results broadcasts. Each broadcast hops to SignalExecutor's executor, fetches results
 * through getResults, and passes non-empty lists both to the listener and to EventHub under 4.
 * isFinished asks for a new scan and addListener(listener) removes the receiver; the other
 * overrides report Wi-Fi and scan-always state.
 */
package com.amap.icecream.gather.signal.impl.bluetooth;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.amap.icecream.gather.signal.holders.NamedEntry;
import com.amap.icecream.gather.signal.impl.helper.PermissionHelper;
import com.amap.icecream.gather.signal.impl.helper.SignalExecutor;
import com.amap.icecream.gather.signal.impl.helper.SystemServiceHelper;
import com.amap.location.support.AppHub;
import com.amap.location.support.task.Job;
import com.amap.location.support.event.EventHub;
import com.amap.location.support.log.Logger;
import com.amap.location.support.module.result.ResultListener;
import com.amap.location.support.module.result.ResultSource;
import com.amap.location.support.wifi.WifiInfo2;

import java.util.ArrayList;
import java.util.List;

/**
 * wifi信号采集
 */
public class WifiProvider implements ResultSource {

    private static final String LOGTAG = "syswifiprd";

    private ResultListener resultListener;
    /**
     * WiFi扫描监听
     */
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {

        // resultsUpdated is true when the extras or the EXTRA_RESULTS_UPDATED flag are missing,
        // and false only when the broadcast explicitly marks the results as not refreshed.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                final boolean resultsUpdated = intent.getExtras() == null
                    || intent.getExtras().getBoolean(WifiManager.EXTRA_RESULTS_UPDATED, true);

                // Conversion runs off the broadcast thread; resultListener is read when the task
                // runs, so it sees the latest listener set by addListener.
                SignalExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<WifiInfo2> scanResults = getResults();
                        // A null list (an exception) or an empty list (including the no-permission
                        // case) dispatches nothing.
                        if (scanResults != null && scanResults.size() > 0 && resultListener != null) {
                            // 分发数据
                            resultListener.onResults(scanResults, resultsUpdated);
                            // 事件分发
                            EventHub.dispatch(4L, scanResults, resultsUpdated);
                        }
                    }
                });
            }
        }
    };

    /**
     * Has three outcomes: the converted list, an empty list without fine location permission, or
     * null when getScanResults throws.
     */
    @Override
    public List<WifiInfo2> getResults() {
        if (PermissionHelper.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            try {
                return toScanResultList(SystemServiceHelper.getWifiManager().getScanResults());
            } catch (Exception e) {
                Logger.verboseWithThrowable(LOGTAG, "", e);
            }
        } else {
            Logger.verboseQuiet(LOGTAG, "getScanResults: no loc permission", true);
            return new ArrayList<WifiInfo2>();
        }
        return null;
    }

    /**
     * Returns null when there is no connection info, when the BSSID converts to 0, or on an
     * exception.
     */
    @Override
    public WifiInfo2 getLastResult() {
        try {
            return toConnectionItem(SystemServiceHelper.getWifiManager().getConnectionInfo());
        } catch (Exception e) {
            Logger.verboseWithThrowable(LOGTAG, "", e);
        }
        return null;
    }

    /**
     * Asks WifiManager.startScan, which needs CHANGE_WIFI_STATE, and returns whether the request
     * was accepted; results arrive later through scanReceiver.
     */
    @Override
    public boolean isFinished() {
        if (PermissionHelper.hasPermission(Manifest.permission.CHANGE_WIFI_STATE)) {
            try {
                return SystemServiceHelper.getWifiManager().startScan();
            } catch (Exception e) {
                Logger.verboseWithThrowable(LOGTAG, "", e);
            }
        } else {
            Logger.verboseQuiet(LOGTAG, "startScan: no loc permission", true);
            return false;
        }
        return false;
    }

    /**
     * Returns true only if the receiver registration did not throw.
     */
    @Override
    public boolean addListener(ResultListener resultListener, Job job) {
        this.resultListener = resultListener;
        boolean res = false;
        try {
            ((Context) AppHub.getContext()).registerReceiver(scanReceiver, new IntentFilter(
                WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            res = true;
        } catch (Throwable t) {
            Logger.verboseWithThrowable(LOGTAG, "", t);
        }
        return res;
    }

    /**
     * Always returns true, even when unregisterReceiver throws because the receiver was never
     * registered.
     */
    @Override
    public boolean addListener(ResultListener resultListener) {
        try {
            ((Context) AppHub.getContext()).unregisterReceiver(scanReceiver);
        } catch (Throwable t) {
            Logger.verboseWithThrowable(LOGTAG, "", t);
        }
        return true;
    }

    @Override
    public boolean isStarted() {
        try {
            return SystemServiceHelper.getWifiManager().isWifiEnabled();
        } catch (Exception e) {
            Logger.verboseWithThrowable(LOGTAG, "", e);
            return false;
        }
    }

    /**
     * Scan-always-available is queried from API 18; earlier versions and a SecurityException give
     * false.
     */
    @Override
    public boolean isValid() {
        if (Build.VERSION.SDK_INT >= 18) {
            try {
                return SystemServiceHelper.getWifiManager().isScanAlwaysAvailable();
            } catch (SecurityException e) {
                Logger.verboseWithThrowable(LOGTAG, "", e);
                return false;
            }
        } else {
            return false;
        }
    }

    // scanresults 转换
    private List<WifiInfo2> toScanResultList(List<ScanResult> result) {
        // A null input gives an empty list, and null items are skipped.
        List<WifiInfo2> wifiInfos = new ArrayList<WifiInfo2>();
        if (result != null) {
            for (ScanResult r : result) {
                WifiInfo2 wifiInfo2 = toScanResultItem(r);
                if (wifiInfo2 != null) {
                    wifiInfos.add(wifiInfo2);
                }
            }
        }
        return wifiInfos;
    }

    // scanresult 转换
    private WifiInfo2 toScanResultItem(ScanResult result) {
        if (result != null) {
            NamedEntry entry = new NamedEntry(false);
            entry.mac = WifiInfo2.macToLong(result.BSSID);
            entry.rssi = (short) result.level;
            entry.ssid = result.SSID;
            if (Build.VERSION.SDK_INT >= 21) {
                entry.frequency = result.frequency;
            }
            if (Build.VERSION.SDK_INT >= 17) {
                // ScanResult.timestamp counts microseconds since boot, so dividing by 1000 puts it
                // on the elapsedRealtime milliseconds scale; before API 17 the current time stands
                // in.
                entry.timestamp = result.timestamp / 1000;
            } else {
                entry.timestamp = AppHub.getClock().elapsedRealtime();
            }
            // Freshness is the age in seconds; for example, now = 500000 ms and timestamp = 470000
            // ms give 30. A negative age from clock skew is clamped to 0.
            entry.freshness = (short) ((AppHub.getClock().elapsedRealtime() - entry.timestamp) / 1000);
            if (entry.freshness < 0) {
                entry.freshness = 0;
            }
            // Operator and venue names exist from API 23; null becomes an empty string.
            if (Build.VERSION.SDK_INT >= 23) {
                entry.label = (result.operatorFriendlyName != null) ? result.operatorFriendlyName.toString() : "";
                entry.address = (result.venueName != null) ? result.venueName.toString() : "";
            }
            return entry;
        }
        return null;
    }

    // connectioninfo结果转换
    private WifiInfo2 toConnectionItem(WifiInfo info) {
        // Entries whose BSSID macToLong maps to 0 are discarded as null.
        if (info != null && 0 != WifiInfo2.macToLong(info.getBSSID())) {
            NamedEntry entry = new NamedEntry(true);
            if (Build.VERSION.SDK_INT >= 21) {
                entry.frequency = info.getFrequency();
            }
            entry.mac = WifiInfo2.macToLong(info.getBSSID());
            entry.rssi = info.getRssi();
            entry.ssid = info.getSSID();
            // Timestamp and now are read back to back, so freshness here is 0 apart from the gap
            // between the two clock calls.
            entry.timestamp = AppHub.getClock().elapsedRealtime();
            entry.freshness = (short) ((AppHub.getClock().elapsedRealtime() - entry.timestamp) / 1000);
            if (entry.freshness < 0) {
                entry.freshness = 0;
            }
            return entry;
        }
        return null;
    }
}
