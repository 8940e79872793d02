/*
 * Watches connectivity-change broadcasts and turns each into an integer event posted to the shared
 * AppContext: -1 when no network remains, 1 for Wi-Fi, and 0 for any other connection. startUp
 * registers the receiver once, with callbacks delivered on the given Handler's thread, and
 * shutdown unregisters it. The started flag turns a repeated call of either method into a no-op.
 */
package com.tencent.nlp_base.location.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.tencent.nlp_base.AppContext;
import com.tencent.nlp_base.log.LogFacade;
import com.tencent.nlp_base.util.NetworkUtils;

public class TxNetworkStateMonitor extends BroadcastReceiver {

    /**
     * True from startUp until shutdown, so a second startUp or shutdown in a row returns early.
     */
    private boolean started;
    private final AppContext locationContext;

    public TxNetworkStateMonitor(AppContext context) {
        locationContext = context;
    }

    public final void startUp(Handler handler) {
        if (started) {
            return;
        } else {
            LogFacade.infoWithCode("TxNetworkStateMonitor", "TxNetworkStateMonitor -> startUpLocked", -1, false);
            started = true;
            registerNetworkReceiver(handler);
        }
    }

    public final void shutdown() {
        if (!started) {
            return;
        } else {
            LogFacade.infoWithCode("TxNetworkStateMonitor", "TxNetworkStateMonitor -> shutdown", -1, false);
            started = false;
            locationContext.context.unregisterReceiver(this);
        }
    }

    private void registerNetworkReceiver(Handler handler) {
        try {
            IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            // A null permission lets any sender deliver the broadcast, and the handler makes
            // onReceive run on that handler's looper. A failure here is only logged, so startUp's
            // caller is not told that registration failed.
            locationContext.context.registerReceiver(this, intentFilter, null, handler);
            LogFacade.infoWithCode("TxNetworkStateMonitor", "TxNetworkStateMonitor -> listenNetworkState", -1, false);
        } catch (Exception e) {
            LogFacade.errorWithThrowable("TxNetworkStateMonitor", "TxNetworkStateMonitor -> listenNetworkState -> failed", e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        LogFacade.infoWithCode("TxNetworkStateMonitor", "TxNetworkStateMonitor -> onReceive -> action: " + intent.getAction(), -1, false);
        try {
            // The noConnectivity extra, true when no network is left, is checked first. Only when
            // it is false does the live Wi-Fi state choose between 1 and 0.
            if (intent.getBooleanExtra("noConnectivity", false)) {
                locationContext.postEvent(Integer.valueOf(-1)); /* no network */

            } else if (NetworkUtils.isWifiConnected(context)) {
                locationContext.postEvent(Integer.valueOf(1)); /* wifi connect */

            } else {
                locationContext.postEvent(Integer.valueOf(0)); /* connected, not wifi */
            }
        } catch (Exception e) {
            LogFacade.errorWithThrowable("TxNetworkStateMonitor", "TxNetworkStateMonitor -> onReceive", e);
        }
    }
}
