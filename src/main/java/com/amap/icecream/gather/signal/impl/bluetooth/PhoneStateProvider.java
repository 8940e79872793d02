/*
 * Watches phone state and reports each change to an UploadRecord as a bit: location providers or
 * mode, airplane mode, connectivity, Wi-Fi state, Wi-Fi network state, screen on/off, Bluetooth
 * on/off, shutdown, and the global Wi-Fi always-scan setting. shouldUpload(callback, job) reads a
 * bit mask from the record's getTimestamp(), registers a broadcast receiver for the matching
 * actions and a content observer for bit 128, and keeps the record in callback. The receiver and
 * observer turn events into type codes 1–8 for notifyPhoneStateChanged. That method lazily builds
 * a dispatcher on the app work thread, whose callback maps each code back to its bit and calls
 * append2. The remaining overrides are direct queries of current state.
 */
package com.amap.icecream.gather.signal.impl.bluetooth;

import android.Manifest;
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

import com.amap.icecream.gather.signal.impl.helper.SystemServiceHelper;
import com.amap.icecream.gather.signal.impl.helper.PermissionHelper;
import com.amap.icecream.gather.signal.impl.manu.XiaomiDimLocator;
import com.amap.location.support.AppHub;
import com.amap.location.support.task.EventCallback;
import com.amap.location.support.task.Job;
import com.amap.location.support.task.TaskExecutor;
import com.amap.location.support.log.Logger;
import com.amap.location.support.module.upload.UploadController;
import com.amap.location.support.module.upload.UploadRecord;
import com.amap.location.support.util.ManufacturerUtil;

import org.json.JSONObject;

/**
 * phonestate收集
 */
public class PhoneStateProvider implements UploadController {

    /**
     * Log tag for this class's verbose logs.
     */
    private static final String LOGTAG = "systemphnprd";
    // 分发线程
    private TaskExecutor dispatcher;
    // 回调对象
    private UploadRecord callback;
    // 是否注册过广播
    private boolean receiverRegistered = false;
    // 是否注册过数据库监听
    private boolean observerRegistered = false;
    // 数据库监听
    private ContentObserver settingsObserver = new ContentObserver(new Handler(AppHub.getWorkThread() != null ? (Looper) AppHub.getWorkThread().getLooper() : Looper.getMainLooper())){

        // Any change to the watched setting is forwarded as type 7, which the dispatcher maps to
        // bit 128. The observer's Handler uses the app work thread's looper when one exists,
        // otherwise the main looper.
        @Override
        public void onChange(boolean selfChange) {
            notifyPhoneStateChanged(7, null);
        }
    };

    // 广播监听
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before shouldUpload has stored a callback are dropped,
            // because every path below ends in callback.append2.
            if (intent == null || callback == null) {
                return;
            }
            // Each action maps to a type code that initDispatcher's switch turns back into a bit;
            // for example, a screen-off broadcast gives type 6, which becomes bit 32.
            if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())
                || LocationManager.MODE_CHANGED_ACTION.equals(intent.getAction())) {
                notifyPhoneStateChanged(1, null);
            } else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
                notifyPhoneStateChanged(2, null);
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                notifyPhoneStateChanged(3, null);
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())
                || WifiManager.ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE.equals(intent.getAction())) {
                notifyPhoneStateChanged(4, null);
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                notifyPhoneStateChanged(5, null);
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())
                || Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                notifyPhoneStateChanged(6, null);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // A missing extra reads as 0, and transitional states are ignored, so bit 256 is
                // reported only for the final ON or OFF state.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                    notifyPhoneStateChanged(8, null);
                }
            } else if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
                // Shutdown skips the dispatcher and appends bit 64 directly, so it is recorded
                // inside the receiver call instead of being queued on the work thread.
                callback.append2(64L, null);
            }
        }
    };

    /**
     * The mask from callback.getTimestamp() selects what to register; for example, 0x121 (1 + 32 +
     * 256) adds both location actions, screen on/off and Bluetooth state. Returns true if at least
     * one registration succeeded, and false for a mask with none of the known bits or when every
     * attempted registration throws.
     */
    @Override
    public boolean shouldUpload(UploadRecord callback, Job job) {
        this.callback = callback;
        IntentFilter filter = new IntentFilter();
        long flag = callback.getTimestamp();
        // 按事件位注册对应广播
        if ((flag & 1L) == 1L) {
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
            filter.addAction(LocationManager.MODE_CHANGED_ACTION);
        }
        if ((flag & 2L) == 2L) {
            filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        }
        if ((flag & 4L) == 4L) {
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        if ((flag & 8L) == 8L) {
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE);
        }
        if ((flag & 16L) == 16L) {
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        }
        if ((flag & 32L) == 32L) {
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
        }
        if ((flag & 64L) == 64L) {
            filter.addAction(Intent.ACTION_SHUTDOWN);
        }
        if ((flag & 256L) == 256L) {
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        }
        // Any earlier receiver or observer is removed first, so a repeated call replaces the old
        // filter instead of registering the same objects twice.
        if (receiverRegistered) {
            unregisterStateReceiver();
        }
        if (observerRegistered) {
            unregisterSettingsObserver();
        }
        boolean res = false;
        // Bit 128 has no broadcast, so the global setting "wifi_scan_always_enabled" is watched
        // through the content observer, without descendant URIs.
        if ((flag & 128L) == 128L) {
            try {
                ((Context) AppHub.getContext()).getContentResolver().registerContentObserver(Settings.Global.getUriFor("wifi_scan_always_enabled"), false, settingsObserver);
                observerRegistered =  true;
                res = true;
            } catch (Exception e) {
                Logger.verboseWithThrowable(LOGTAG, "", e);
            }
        }
        // An empty filter is never registered, so a mask holding only bit 128 sets up just the
        // observer.
        if (filter.countActions() > 0) {
            try {
                ((Context) AppHub.getContext()).registerReceiver(stateReceiver, filter);
                receiverRegistered = true;
                res = true;
            } catch (Exception e) {
                Logger.verboseWithThrowable(LOGTAG, "", e);
            }
        }
        return res;
    }

    /**
     * Removes only the broadcast receiver; the settings observer and the stored callback are left
     * in place. Always returns true.
     */
    @Override
    public boolean shouldUpload(UploadRecord callback) {
        if (receiverRegistered) {
            unregisterStateReceiver();
            receiverRegistered = false;
        }
        return true;
    }

    /**
     * True when airplane mode is on. It reads Settings.Global from API 17 and Settings.System
     * before that, and any exception gives false.
     */
    @Override
    public boolean isPaused() {
        ContentResolver cr = ((Context) AppHub.getContext()).getContentResolver();
        try {
            int optionsMode = 0;
            if (Build.VERSION.SDK_INT >= 17) {
                optionsMode = Settings.Global.getInt(cr, Settings.Global.AIRPLANE_MODE_ON, 0);
            } else {
                optionsMode = Settings.System.getInt(cr, Settings.System.AIRPLANE_MODE_ON, 0);
            }
            return (optionsMode != 0);
        } catch (SecurityException e) {
            Logger.verboseWithThrowable(LOGTAG, "", e);
        } catch (Throwable e) {
            Logger.verboseWithThrowable(LOGTAG, "", e);
        }
        return false;
    }

    /**
     * True when location is on. API 28+ asks isLocationEnabled; earlier versions accept either the
     * GPS or the network provider, and an exception there is reported and gives false.
     */
    @Override
    public boolean isUploading() {
        if (Build.VERSION.SDK_INT >= 28) {
            return SystemServiceHelper.getLocationManager().isLocationEnabled();
        } else {
            try {
                return SystemServiceHelper.getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || SystemServiceHelper.getLocationManager().isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) {
                Logger.reportError(e);
                return false;
            }
        }
    }

    /**
     * True when the screen is interactive; isInteractive is used from API 20, isScreenOn before.
     */
    @Override
    public boolean isConnected() {
        if (Build.VERSION.SDK_INT >= 20) {
            return SystemServiceHelper.getPowerManager().isInteractive();
        } else {
            return SystemServiceHelper.getPowerManager().isScreenOn();
        }
    }

    /**
     * True when the app holds fine location permission.
     */
    @Override
    public boolean isReady() {
        return PermissionHelper.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * True when the active network is metered.
     */
    @Override
    public boolean isBusy() {
        return SystemServiceHelper.getConnectivityManager().isActiveNetworkMetered();
    }

    /**
     * Returns the manufacturer-specific dim flag only on devices that pass the manufacturer check,
     * and false on all others.
     */
    @Override
    public boolean isEnabled() {
        if (ManufacturerUtil.isXiaomi()) {
            return XiaomiDimLocator.isDimEnabled();
        } else {
            return false;
        }
    }

    /**
     * Failures are caught and logged, so calling this when the observer is not registered does not
     * propagate an error.
     */
    private void unregisterSettingsObserver() {
        try {
            ((Context) AppHub.getContext()).getContentResolver().unregisterContentObserver(settingsObserver);
        } catch (Exception e) {
            Logger.verboseWithThrowable(LOGTAG, "", e);
        }
    }

    /**
     * unregisterReceiver throws when the receiver is not registered; the exception is caught and
     * logged.
     */
    private void unregisterStateReceiver() {
        try {
            ((Context) AppHub.getContext()).unregisterReceiver(stateReceiver);
        } catch (Exception e) {
            Logger.verboseWithThrowable(LOGTAG, "", e);
        }
    }

    /**
     * Creates the dispatcher on first use, then passes the type and info in the positions that
     * reach onEvent as what and obj.
     */
    private void notifyPhoneStateChanged(int type, Object info) {
        if (dispatcher == null) {
            // The lock is the class object, so every instance shares it while its own dispatcher
            // is created.
            synchronized (PhoneStateProvider.class) {
                if (dispatcher == null) {
                    initDispatcher();
                }
            }
        }

        dispatcher.setState(type);
        dispatcher.tryAcquireWithTimeout(type, 0, 0, info, 1000);
    }

    /**
     * onEvent maps type codes to bits: 1→1, 2→2, 3→4, 4→8, 5→16, 6→32, 7→128, 8→256. Codes outside
     * 1–8 are ignored, and obj is passed on only when it is a JSONObject, otherwise as null.
     */
    private void initDispatcher() {
        dispatcher = AppHub.getExecutorFactory().create(AppHub.getWorkThread(), new EventCallback() {
            @Override
            public void onEvent(int what, int arg1, int arg2, Object obj) {
                Logger.verbose(LOGTAG, "phone state changed:" + what);
                // 事件类型转换为对应的事件位
                switch (what) {
                    case 1:
                        callback.append2(1L, (obj instanceof JSONObject) ? (JSONObject) obj : null);
                        break;
                    case 2:
                        callback.append2(2L, (obj instanceof JSONObject) ? (JSONObject) obj : null);
                        break;
                    case 3:
                        callback.append2(4L, (obj instanceof JSONObject) ? (JSONObject) obj : null);
                        break;
                    case 4:
                        callback.append2(8L, (obj instanceof JSONObject) ? (JSONObject) obj : null);
                        break;
                    case 5:
                        callback.append2(16L, (obj instanceof JSONObject) ? (JSONObject) obj : null);
                        break;
                    case 6:
                        callback.append2(32L, (obj instanceof JSONObject) ? (JSONObject) obj : null);
                        break;
                    case 7:
                        callback.append2(128L, (obj instanceof JSONObject) ? (JSONObject) obj : null);
                        break;
                    case 8:
                        callback.append2(256L, (obj instanceof JSONObject) ? (JSONObject) obj : null);
                        break;
                }
            }
        });
    }
}
