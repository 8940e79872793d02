/*
 * Adapts Android's WifiManager to the ResultSource interface. isFinished starts a Wi-Fi scan; when
 * the system broadcasts that scan results are available, scanReceiver reads them through
 * getResults on a background executor and passes them to the registered ResultListener and to
 * EventHub. addListener stores the listener and registers the receiver, and removeListener
 * unregisters it. The other methods are one-shot queries for the connected network, Wi-Fi enabled
 * state, scan-always availability and the connection's Wi-Fi standard, each logging failures and
 * returning a neutral value.
 */
package com.amap.location.signal.impl.bluetooth;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.amap.location.signal.impl.util.PermissionUtil;
import com.amap.location.signal.impl.util.SignalUtils;
import com.amap.location.signal.impl.util.SystemServiceHelper;
import com.amap.location.signal.impl.util.ThreadHelper;
import com.amap.location.support.AppHub;
import com.amap.location.support.wifi.WifiInfo2;
import com.amap.location.support.event.EventHub;
import com.amap.location.support.log.Logger;
import com.amap.location.support.module.result.ResultListener;
import com.amap.location.support.module.result.ResultSource;
import com.amap.location.support.task.Job;

import java.util.ArrayList;
import java.util.List;

public class WifiProvider implements ResultSource {

    /**
     * Single listener slot: addListener overwrites it and the receiver reads it on an executor
     * thread, so only the most recently added listener receives results.
     */
    private ResultListener listener;

    /**
     * wifi扫描结果广播接收器
     */
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // The intent filter already limits the action; this check also guards against a null
            // intent.
            if (intent == null || !WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                return;
            }
            // Defaults to true when the intent has no extras or lacks EXTRA_RESULTS_UPDATED, so a
            // missing flag is treated as fresh results rather than cached ones.
            final boolean updated = intent.getExtras() == null || intent.getExtras().getBoolean(WifiManager.EXTRA_RESULTS_UPDATED, true);
            // Reading and converting scan results is moved off the receiver's thread onto the
            // shared executor.
            ThreadHelper.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    List<WifiInfo2> ret = getResults();
                    // Null or empty lists, including the empty list returned without location
                    // permission, are not delivered, and nothing is sent before a listener is set.
                    if (ret != null && ret.size() > 0 && listener != null) {
                        listener.onResults(ret, updated);
                        EventHub.dispatch(4L, ret, Boolean.valueOf(updated));
                    }
                }
            });
        }
    };

    /**
     * 大致的意思是一次wifi扫描得到的结果列表
     */
    @Override
    public List<WifiInfo2> getResults() {
        // Returns an empty list without fine location permission, and null if WifiManager throws,
        // so callers must handle both.
        if (!PermissionUtil.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Logger.verboseQuiet("syswifiprd", "getScanResults: no loc permission", true);
            return new ArrayList<WifiInfo2>();
        }

        try {
            List<ScanResult> results = SystemServiceHelper.getWifiManager().getScanResults();
            return SignalUtils.getScanResults(results);
        } catch (Exception e) {
            Logger.verboseWithThrowable("syswifiprd", "", e);
        }

        return null;
    }

    /**
     * 大致的意思是当前已知的的wifiinfo信息 等同于getConnectedWifi
     */
    @Override
    public WifiInfo2 getLastResult() {
        try {
            return SignalUtils.getConnectedWifi(SystemServiceHelper.getWifiManager().getConnectionInfo());
        } catch (Exception e) {
            Logger.verboseWithThrowable("syswifiprd", "", e);
        }
        return null;
    }

    /**
     * Starts a Wi-Fi scan and returns whether the system accepted the request; results arrive
     * later through scanReceiver, not from this call. It needs CHANGE_WIFI_STATE and returns false
     * without it.
     */
    @Override
    public boolean isFinished() {
        if (!PermissionUtil.hasPermission(Manifest.permission.CHANGE_WIFI_STATE)) {
            Logger.verboseQuiet("syswifiprd", "startScan: no loc permission", true);
            return false;
        }

        try {
            return SystemServiceHelper.getWifiManager().startScan();
        } catch (Exception e) {
            Logger.verboseWithThrowable("syswifiprd", "", e);
        }
        return false;
    }

    /**
     * The listener is stored before registering, so it stays set even when registration fails and
     * false is returned. The receiver is registered on the application context from AppHub without
     * a handler, so onReceive runs on the main thread.
     */
    @Override
    public boolean addListener(ResultListener listener, Job job) {
        this.listener = listener;
        try {
            ((Context) AppHub.getContext()).registerReceiver(this.scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        } catch (Throwable e) {
            Logger.verboseWithThrowable("syswifiprd", "", e);
            return false;
        }
        return true;
    }

    /**
     * Unregisters the receiver whichever listener is passed, and leaves the listener field set; it
     * returns true even when unregistering throws, such as for a receiver that is not currently
     * registered.
     */
    @Override
    public boolean removeListener(ResultListener listener) {
        try {
            ((Context) AppHub.getContext()).unregisterReceiver(this.scanReceiver);
        } catch (Throwable e) {
            Logger.verboseWithThrowable("syswifiprd", "", e);
        }
        return true;
    }

    @Override
    public boolean isStarted() {
        try {
            return SystemServiceHelper.getWifiManager().isWifiEnabled();
        } catch (Exception e) {
            Logger.verboseWithThrowable("syswifiprd", "", e);
        }
        return false;
    }

    /**
     * isScanAlwaysAvailable exists from API 18; below that, or on SecurityException, the answer is
     * false.
     */
    @Override
    public boolean isValid() {
        if (Build.VERSION.SDK_INT >= 18) {
            try {
                return SystemServiceHelper.getWifiManager().isScanAlwaysAvailable();
            } catch (SecurityException e) {
                Logger.verboseWithThrowable("syswifiprd", "", e);
            }
        }
        return false;
    }

    /**
     * Returns the connected network's Wi-Fi standard code from API 30 (R) onward; older versions,
     * missing connection info or an exception give 0.
     */
    @Override
    public int getResultCount() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                android.net.wifi.WifiInfo wifiInfo = SystemServiceHelper.getWifiManager().getConnectionInfo();
                if (wifiInfo != null) {
                    return wifiInfo.getWifiStandard();
                }
            }
        } catch (Exception e) {
            Logger.verboseWithThrowable("syswifiprd", "", e);
        }
        return 0;
    }
}
