/*
 * Tracks whether the screen is off by listening for the system screen-on and screen-off
 * broadcasts. register installs a ScanBroadCast on the given context, its onReceive updates the
 * shared screenOff flag, and isScreenOff reads that flag. unregister removes the receiver and
 * clears the field.
 */
package com.baidu.location.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.baidu.location.crypto.DebugFlags;

public class ScreenMan {
    private static ScreenMan instance;
    private ScanBroadCast receiver = null;
    /**
     * Starts false, so the screen counts as on until a screen-off broadcast arrives after
     * register.
     */
    private boolean screenOff = false;

    private ScreenMan() {
    }

    public static synchronized ScreenMan getInstance() {
        if (instance == null) {
            instance = new ScreenMan();
        }
        return instance;
    }

    public void register(Context context) {
        // Every call creates a new receiver and stores it in the field that unregister later uses.
        receiver = new ScanBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        try {
            context.registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
            if (DebugFlags.debugEnabled) e.printStackTrace();
        }
    }

    public void unregister(Context context) {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                if (DebugFlags.debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
        // Cleared even when unregistering failed, so a second unregister call does nothing.
        receiver = null;
    }

    public boolean isScreenOff() {
        return screenOff;
    }

    public class ScanBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            try {
                // Any other action leaves the flag unchanged.
                if (TextUtils.equals(Intent.ACTION_SCREEN_ON, action)) {
                    screenOff = false;
                    DebugLog.log("ACTION_SCREEN_ON");
                } else if (TextUtils.equals(Intent.ACTION_SCREEN_OFF, action)) {
                    screenOff = true;
                    DebugLog.log("ACTION_SCREEN_OFF");
                }
            } catch (Exception e) {
                if (DebugFlags.debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
    }
}
