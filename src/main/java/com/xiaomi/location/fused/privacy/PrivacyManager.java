/*
 * Keeps stored location data in line with the device location setting and with privacy
 * configuration, doing all work on one background handler thread. The constructor starts that
 * thread and queues an offline-data age check. registerModeReceiver forwards location mode
 * broadcasts to the thread, and postPrivacyUpdate queues a new configuration. A mode change
 * records in shared preferences when location was switched off, and the startup check later
 * measures from that time. A configuration update clears data for disabled features, then refills
 * the alert and suggest tables through the content provider.
 */
package com.xiaomi.location.fused.privacy;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.location.collect.CollectManager;
import com.xiaomi.location.nlp.NlpConfig;
import com.xiaomi.location.common.LocationSdk;
import com.xiaomi.location.common.db.LocationDbHelper;
import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.common.util.DeviceUtils;
import com.xiaomi.location.collect.CollectConfig;
import com.xiaomi.location.fused.config.PrivacyConfig;
import com.xiaomi.location.fused.content.DataUris;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivacyManager {
    /**
     * Days of offline data kept, turned into milliseconds; 3 days give 3 * 86,400,000 =
     * 259,200,000 ms before offline sensor data is cleared.
     */
    private static final long offlineLimitMillis = NlpConfig
            .getInstance()
            .getOfflineDataMaxAgeDays() * 24 * 3600 * 1000;
    private Context context;

    private ModeChangeReceiver receiver;
    /**
     * Set in the constructor and refreshed on the handler thread for each mode change message.
     */
    private boolean locationEnabled;
    /**
     * Runs on its own HandlerThread, so messages 1000 (mode change), 1001 (privacy update) and
     * 1002 (offline age check) run one at a time in arrival order.
     */
    private final PrivacyHandler handler;

    public PrivacyManager(final Context context) {
        this.context = context;
        final HandlerThread thread = new HandlerThread("metokflp_privacy");
        thread.start();
        handler = new PrivacyHandler(thread.getLooper());
        // The offline age check is queued only here, once per instance.
        handler.sendEmptyMessage(1002);
        locationEnabled = DeviceUtils.isLocationEnabled(this.context);
    }

    public void registerModeReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(LocationManager.MODE_CHANGED_ACTION);
        receiver = new ModeChangeReceiver();
        // From API 33 the receiver is registered as not exported, so broadcasts sent by other apps
        // are not delivered to it.
        if (Build.VERSION.SDK_INT >= 33) { // android 13
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void unregisterModeReceiver() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * Moves the update onto the handler thread, ordering it with mode changes and keeping it off
     * the caller's thread.
     */
    public void postPrivacyUpdate(PrivacyConfig privacy) {
        Message msg = handler.obtainMessage(1001, privacy);
        handler.sendMessage(msg);
    }

    /**
     * A null config does nothing. Each table is emptied through the provider before refilling, so
     * the provider's duplicate check drops only a package repeated within the same list, keeping
     * the first. ENABLE is true only for the string 1. A missing pkg or enable key throws
     * JSONException, which ends the loop and skips the rest, including the whole suggest table
     * when the alert list fails.
     */
    private void updatePrivacyTables(PrivacyConfig privacy) {
        if (privacy != null) {
            try {
                Logger.debug("PrivacyManager",
                        "del count al:" + context.getContentResolver()
                                .delete(DataUris.alertUri, null, null));
                JSONArray alertArr = privacy.getAlertList();
                if (alertArr != null && alertArr.length() > 0) {
                    for (int i = 0; i < alertArr.length(); i++) {
                        ContentValues values = new ContentValues();
                        JSONObject alertObj = alertArr.optJSONObject(i);
                        values.put("PKGNAME", alertObj.getString("pkg"));
                        values.put("ENABLE",
                                alertObj.getString("enable").equals("1"));
                        Logger.debug("PrivacyManager",
                                "insert t al:" +
                                context.getContentResolver().insert(DataUris.alertUri, values));
                    }
                }

                Logger.debug("PrivacyManager",
                        "del count su:" + context.getContentResolver()
                                .delete(DataUris.suggestUri, null, null));
                JSONArray suggestArr = privacy.getSuggestList();
                if (suggestArr != null && suggestArr.length() > 0) {
                    for (int i = 0; i < suggestArr.length(); i++) {
                        ContentValues values = new ContentValues();
                        JSONObject suggestObj = suggestArr.optJSONObject(i);
                        values.put("PKGNAME", suggestObj.getString("pkg"));
                        values.put("ENABLE",
                                suggestObj.getString("enable").equals("1"));
                        Logger.debug("PrivacyManager",
                                "insert t su:" +
                                context.getContentResolver().insert(DataUris.suggestUri, values));
                    }
                }
            } catch (Exception e) {
                Logger.error("PrivacyManager", "check privacy:" + e.toString());
            }
        }
    }

    /**
     * offtime is 0 while location is on, and otherwise holds when location was switched off. If
     * location was switched off at T and the limit is 3 days, a check at T plus 4 days clears
     * offline entries while location is still off; a check at T plus 2 days keeps them.
     */
    private void checkOfflineTimeout(Context context) {
        try {
            SharedPreferences sharedPref =
                    context.getSharedPreferences("privacy", Context.MODE_PRIVATE);
            long curTime = System.currentTimeMillis();
            long preTime = sharedPref.getLong("offtime", 0);
            if (preTime > 0 && !DeviceUtils.isLocationEnabled(context)
                    && curTime - preTime > offlineLimitMillis) {
                clearOfflineData(context);
            }
        } catch (Exception e) {
            Logger.error("PrivacyManager", "get pre fail e:" + e.toString());
        }
    }

    /**
     * Each setting is checked on its own, so one config can clear location records, clear geofence
     * data and stop collecting together.
     */
    private void refreshPrivacyState(Context context) {
        if (!CollectConfig.getInstance().isAnyLocationEnabled()) {
            clearLocationData(context);
        }
        if (!LocationSdk.isUploadEnabled()) {
            clearGeoData(context);
        }
        if (!CollectConfig.getInstance().isUsageEnabled()) {
            CollectManager.getInstance().stopLocationCollecting();
        }
    }

    private void onModeChanged(Context context) {
        boolean locationEnabled = DeviceUtils.isLocationEnabled(context);
        Logger.debug("PrivacyManager", "receive MODE_CHANGED_ACTION:" + locationEnabled);

        try {
            SharedPreferences sharedPref = context.getSharedPreferences(
                    "privacy", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // Switching on writes 0, which turns the age check off; switching off writes the
            // current time. commit blocks until written, on the handler thread.
            long preTime = locationEnabled ? 0 : System.currentTimeMillis();
            editor.putLong("offtime", preTime);
            editor.commit();
        } catch (Exception e) {
            Logger.error("PrivacyManager", "get pre fail e:" + e.toString());
        }

        // While location is off, location records are wiped at once, geofence data too if uploads
        // are disabled, and collecting stops; switching it back on clears nothing.
        if (!locationEnabled) {
            clearLocationData(context);
            if (!LocationSdk.isUploadEnabled()) {
                clearGeoData(context);
            }
            CollectManager.getInstance().stopLocationCollecting();
        }
    }

    private void clearLocationData(Context context) {
        // Each clear method opens the helper and calls release in finally, so every open is
        // matched by a release even when the delete throws.
        try {
            LocationDbHelper database = LocationDbHelper.open(context);
            database.getLocationRecordDao().delete(database, null, null);
        } catch (Exception e) {
            Logger.error("PrivacyManager", "clear loc error e:" + e);
        } finally {
            LocationDbHelper.release();
        }
    }

    private void clearOfflineData(Context context) {
        try {
            LocationDbHelper database = LocationDbHelper.open(context);
            database.getOfflineEntryDao().delete(database, null, null);
        } catch (Exception e) {
            Logger.error("PrivacyManager", "clear loc offline error e:" + e);
        } finally {
            LocationDbHelper.release();
        }
    }

    private void clearGeoData(Context context) {
        try {
            LocationDbHelper database = LocationDbHelper.open(context);
            database.getGeofenceDao().delete(database, null, null);
        } catch (Exception e) {
            Logger.error("PrivacyManager", "clear geo error e:" + e);
        } finally {
            LocationDbHelper.release();
        }
    }

    private class ModeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // onReceive runs on the main thread, so it only queues message 1000 and leaves the
            // work to the handler thread.
            if (LocationManager.MODE_CHANGED_ACTION.equals(intent.getAction())) {
                handler.sendEmptyMessage(1000);
            }
        }
    }

    private class PrivacyHandler extends Handler {
        public PrivacyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The field and CollectManager are updated before onModeChanged writes the
                // timestamp and clears data.
                case 1000:
                    locationEnabled = DeviceUtils.isLocationEnabled(context);
                    CollectManager.getInstance().setFeatureEnabled(locationEnabled);
                    onModeChanged(context);
                    break;
                case 1001:
                    // refreshPrivacyState runs first, so data for disabled features is cleared
                    // before the provider tables are refilled.
                    PrivacyConfig privacy = (PrivacyConfig) msg.obj;
                    refreshPrivacyState(context);
                    updatePrivacyTables(privacy);
                    break;
                case 1002:
                    checkOfflineTimeout(context);
                    break;
                default:
                    break;
            }
        }
    }
}
