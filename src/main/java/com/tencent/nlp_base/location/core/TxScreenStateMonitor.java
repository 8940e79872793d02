/*
 * Relays screen-on and screen-off broadcasts to the shared AppContext as string events and ignores
 * every other action; whoever registers this receiver chooses the filter and the thread.
 */
package com.tencent.nlp_base.location.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.nlp_base.AppContext;
import com.tencent.nlp_base.log.LogFacade;

public class TxScreenStateMonitor extends BroadcastReceiver {
    private final AppContext locationContext;

    public TxScreenStateMonitor(AppContext context) {
        locationContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // A null action makes equals throw, and the exception is caught and logged rather than
        // escaping onReceive.
        try {
            if (action.equals("android.intent.action.SCREEN_ON")) {
                locationContext.postEvent("ACTION_SCREEN_ON");
            } else if (action.equals("android.intent.action.SCREEN_OFF")) {
                locationContext.postEvent("ACTION_SCREEN_OFF");
            }
        } catch (Exception e) {
            LogFacade.errorWithThrowable("TxScreenStateMonitor", "TxScreenStateMonitor -> onReceive", e);
        }
    }
}
