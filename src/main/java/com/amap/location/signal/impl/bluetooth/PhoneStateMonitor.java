/*
 * Watches system state changes (location settings, airplane mode, connectivity, Wi-Fi, screen,
 * shutdown, Bluetooth and the always-scan Wi-Fi setting) and reports them to an UploadRecord as
 * bit values. shouldUpload reads a bitmask from the record's timestamp, builds a matching
 * IntentFilter, and registers the broadcast receiver, the content observer, or both. Receiver and
 * observer callbacks turn each change into an internal event number that dispatchEvent sends to a
 * lazily created worker-thread handler, which maps it back to a bit and calls append2; shutdown
 * skips the handler. The remaining methods are direct queries of airplane mode, location, screen,
 * metered network, vendor dim-location support and process importance.
 */
package com.amap.location.signal.impl.bluetooth;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.amap.icecream.gather.signal.impl.manu.XiaomiDimLocator;
import com.amap.location.signal.impl.manu.HuaweiLocator;
import com.amap.location.signal.impl.manu.OemLocator;
import com.amap.location.signal.impl.manu.VivoLocator;
import com.amap.location.signal.impl.util.PermissionUtil;
import com.amap.location.signal.impl.util.SystemServiceHelper;
import com.amap.location.support.AppHub;
import com.amap.location.support.log.Logger;
import com.amap.location.support.module.upload.UploadController;
import com.amap.location.support.module.upload.UploadRecord;
import com.amap.location.support.task.EventCallback;
import com.amap.location.support.task.Job;
import com.amap.location.support.task.TaskExecutor;
import com.amap.location.support.util.ManufacturerUtil;

import java.util.List;

import org.json.JSONObject;

public class PhoneStateMonitor implements UploadController {
    private final String logTag = "systemphnprd";

    private BroadcastReceiver stateReceiver;
    private ContentObserver settingsObserver;
    /**
     * Both flags let shouldUpload unregister earlier registrations before applying a new mask.
     */
    private boolean receiverRegistered = false;
    private boolean observerRegistered = false;//whether observer for scan always available

    /**
     * Created on the first event by dispatchEvent's double-checked locking, not in the
     * constructor.
     */
    private TaskExecutor dispatcher;
    /**
     * Record from the latest shouldUpload call; the receiver drops intents while it is null, and
     * the handler reads it when each event runs.
     */
    private UploadRecord listener;

    public PhoneStateMonitor() {
        // The observer's handler uses the worker thread's looper when one exists, else the main
        // looper, and onChange runs on that thread.
        settingsObserver = new ContentObserver(new Handler(
                AppHub.getWorkerThread() != null ? (Looper) AppHub.getWorkerThread().getLooper() : Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                // Setting change becomes event 7, which initDispatcher reports as bit 128.
                dispatchEvent(7, null);
            }
        };
        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (null == intent || null == listener) {
                    return;
                }

                // Intents map to events 1 to 8, which initDispatcher turns back into bits; for
                // example, a connectivity broadcast becomes event 3 and then append2 with 4.
                if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())
                        || LocationManager.MODE_CHANGED_ACTION.equals(intent.getAction()) ) {
                    dispatchEvent(1, null);
                } else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
                    dispatchEvent(2, null);
                } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    dispatchEvent(3, null);
                } else if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())
                    || WifiManager.ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE.equals(intent.getAction())){
                    dispatchEvent(4, null);
                } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    dispatchEvent(5, null);
                } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())
                        || Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    dispatchEvent(6, null);
                } else if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(intent.getAction())) {
                    // Only settled ON and OFF states are forwarded; transitional states and a
                    // missing extra, read as 0, are ignored.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                        dispatchEvent(8, null);
                    }
                } else if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
                    // Reported synchronously on the receiving thread with bit 64, bypassing the
                    // dispatcher.
                    listener.append2(64L, null);

                }
            }
        };
    }

    @Override
    public boolean shouldUpload(UploadRecord record, Job job) {
        this.listener = record;
        // bit mask of the phone states to watch
        long timestamp = record.getTimestamp();

        IntentFilter intentFilter = new IntentFilter();
        if ((timestamp & 1L) == 1L) {
            intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
            intentFilter.addAction(LocationManager.MODE_CHANGED_ACTION);
        }

        if ((timestamp & 2L) == 2L) {
            intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        }
        if ((timestamp & 4L) == 4L) {
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        if ((timestamp & 8L) == 8L) {
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE);
        }
        if ((timestamp & 16L) == 16L) {
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        }
        if ((timestamp & 32L) == 32L) {
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        }
        if ((timestamp & 64L) == 64L) {
            intentFilter.addAction(Intent.ACTION_SHUTDOWN);
        }
        if ((timestamp & 256L) == 256L) {
            intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        }
        // Earlier registrations are removed first, so a repeated call replaces the previous set
        // rather than adding to it.
        if (receiverRegistered) {
            unregisterStateReceiver();
        }
        if (observerRegistered) {
            unregisterSettingsObserver();
        }

        int actionCount = intentFilter.countActions();
        boolean result = false;
        // Bit 128 adds no intent action; it observes the global "wifi_scan_always_enabled" setting
        // without descendant URIs.
        if ((timestamp & 128L) == 128L) {
            try {
                ((Context) AppHub.getContext()).getContentResolver().registerContentObserver(
                        Settings.Global.getUriFor("wifi_scan_always_enabled"),
                        false,
                        settingsObserver);
                observerRegistered = true;
                result = true;
            } catch (Exception e) {
                Logger.verboseWithThrowable(logTag, "", e);
            }
        }
        // Result is true if either registration succeeded; a mask with no known bits registers
        // nothing and returns false, although earlier registrations were still removed.
        if (actionCount > 0) {
            try {
                ((Context) AppHub.getContext()).registerReceiver(stateReceiver, intentFilter);
                receiverRegistered = true;
                result = true;
            } catch (Exception e) {
                Logger.verboseWithThrowable(logTag, "", e);
            }

        }

        return result;
    }

    @Override
    public boolean removeListener(UploadRecord record) {
        if (receiverRegistered) {
            unregisterStateReceiver();
            receiverRegistered = false;
        }
        return true;
    }

    @Override
    public boolean isPaused() {
        ContentResolver resolver = ((Context) AppHub.getContext()).getContentResolver();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return Settings.Global.getInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
            } else {
                return Settings.System.getInt(resolver, Settings.System.AIRPLANE_MODE_ON, 0) != 0;
            }
        } catch (SecurityException e) {
            Logger.verboseWithThrowable(logTag, "", e);
        } catch (Throwable e) {
            Logger.verboseWithThrowable(logTag, "", e);
        }
        return false;
    }

    @Override
    public boolean isUploading() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return SystemServiceHelper.getLocationManager().isLocationEnabled();
            } else {
                int mode = Settings.Secure.getInt(((Context) AppHub.getContext()).getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
                if (mode == Settings.Secure.LOCATION_MODE_OFF) {
                    return false;
                }
                return SystemServiceHelper.getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER)
                        || SystemServiceHelper.getLocationManager().isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception e) {
            Logger.reportError(e);
        }

        return false;
    }

    @Override
    public boolean isConnected() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return SystemServiceHelper.getPowerManager().isInteractive();
        } else {
            return SystemServiceHelper.getPowerManager().isScreenOn();
        }
    }

    @Override
    public boolean isReady() {
        return PermissionUtil.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public boolean isBusy() {
        return SystemServiceHelper.getConnectivityManager().isActiveNetworkMetered();
    }

    @Override
    public boolean isEnabled() {
        if (ManufacturerUtil.isXiaomi()) {
            return XiaomiDimLocator.isDimEnabled();
        } else if (ManufacturerUtil.isVivo()) {
            return VivoLocator.isDimEnabled();
        } else if (ManufacturerUtil.isHuawei()) {
            return HuaweiLocator.isDimEnabled();
        } else if (OemLocator.isSupportedDevice()) {
            return OemLocator.isDimEnabled();
        }
        return false;
    }

    @Override
    public int getPendingCount() {
        int state = -3;
        try {
            ActivityManager mActivityManager =
                    (ActivityManager) ((Context) AppHub.getContext()).getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfos =
                    mActivityManager.getRunningAppProcesses();
            if (processInfos == null || processInfos.isEmpty()) {
                state = -2;
            } else {
                String pkg = ((Context) AppHub.getContext()).getPackageName();
                for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
                    if (appProcess.processName.equals(pkg)) {
                        return appProcess.importance;
                    }
                }
            }
        } catch (Throwable t) {
            state = -4;
        }
        return state;
    }

    /**
     * Failures such as an observer that was never registered are logged, not thrown.
     */
    private void unregisterSettingsObserver() {
        try {
            ((Context) AppHub.getContext()).getContentResolver().unregisterContentObserver(settingsObserver);
        } catch (Exception e) {
            Logger.verboseWithThrowable(logTag, "", e);
        }
    }

    /**
     * Failures such as a receiver that was never registered are logged, not thrown.
     */
    private void unregisterStateReceiver() {
        try {
            ((Context) AppHub.getContext()).unregisterReceiver(stateReceiver);
        } catch (Exception e) {
            Logger.verboseWithThrowable(logTag, "", e);
        }
    }

    /**
     * dispatch event to thread
     */
    private void dispatchEvent(int event, Object extraObj) {
        // Double-checked under the class lock so concurrent first events create only one
        // dispatcher.
        if (dispatcher == null) {
            synchronized (PhoneStateMonitor.class) {
                if (dispatcher == null) {
                    initDispatcher();
                }
            }
        }
        // Every caller here passes a null extraObj, so append2 from the handler receives null.
        dispatcher.setState(event);
        dispatcher.tryAcquireWithTimeout(event, 0, 0, extraObj, 1000L);
    }

    private void initDispatcher() {
        // Callbacks run on the worker thread; default ignores event numbers outside 1 to 8.
        dispatcher = AppHub.getThreadManager().createHandler(AppHub.getWorkerThread(), new EventCallback() {
            @Override
            public void onEvent(int event, int state, int arg1, Object extraObj) {
                Logger.verbose(logTag, "phone state changed:" + event);
                switch (event) {
                    case 1:
                        listener.append2(1L,
                                extraObj instanceof JSONObject ? (JSONObject) extraObj : null);
                        break;
                    case 2:
                        listener.append2(2L,
                                extraObj instanceof JSONObject ? (JSONObject) extraObj : null);
                        break;
                    case 3:
                        listener.append2(4L,
                                extraObj instanceof JSONObject ? (JSONObject) extraObj : null);
                        break;
                    case 4:
                        listener.append2(8L,
                                extraObj instanceof JSONObject ? (JSONObject) extraObj : null);
                        break;
                    case 5:
                        listener.append2(16L,
                                extraObj instanceof JSONObject ? (JSONObject) extraObj : null);
                        break;
                    case 6:
                        listener.append2(32L,
                                extraObj instanceof JSONObject ? (JSONObject) extraObj : null);
                        break;
                    case 7:
                        listener.append2(128L,
                                extraObj instanceof JSONObject ? (JSONObject) extraObj : null);
                        break;
                    case 8:
                        listener.append2(256L,
                                extraObj instanceof JSONObject ? (JSONObject) extraObj : null);
                        break;
                    default:
                }
            }
        });
    }



}
