/*
 * Base for Wi-Fi location providers. It keeps the AppContext's WifiManager, forwards Wi-Fi state
 * and scan-result broadcasts to one IntentListener, and starts scans through the throttle in
 * WifiUtils. Subclasses call registerReceiver with their listener and a Handler, then requestScan,
 * and call unregisterReceiver when they are done.
 */
package com.tencent.nlp_base.location.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.tencent.nlp_base.AppContext;
import com.tencent.nlp_base.location.wifi.WifiUtils;
import com.tencent.nlp_base.log.LogFacade;

public abstract class WifiProvider extends ProviderBase
{
    public static interface IntentListener
    {
        public abstract void onIntentReceived(Intent intent);
    }

    final class WifiStateReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context contex, Intent intent)
        {
            // If registerReceiver was given a null listener, every broadcast is dropped here.
            if (listener != null) {
            	listener.onIntentReceived(intent);
            }
        }
    	
    }

    protected final AppContext    context;
    
    private WifiStateReceiver receiver;
    IntentListener listener;
    
    protected final WifiManager   wifiManager;

    public WifiProvider(AppContext ctx)
    {
        context = ctx;
        wifiManager = ctx.wifiManager;
    }

    protected final void registerReceiver(IntentListener localIntentListener, Handler handler)
    {
        // The listener is stored before the receiver is created, so the first broadcast already
        // finds it. A second call replaces both the listener and the receiver field.
        listener = localIntentListener;
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        localIntentFilter.addAction("android.net.wifi.SCAN_RESULTS");
        try
        {
            receiver = new WifiStateReceiver();
            context.context.registerReceiver(receiver, localIntentFilter, null, handler);
            return;
        }
        catch (Throwable localThrowable)
        {
            LogFacade.errorWithThrowable(getProviderName(), "AbstractWifiProvider -> registerReceiverStrategy -> failed", localThrowable);
        }
    }

    protected final void unregisterReceiver()
    {
        if (receiver != null) {
            context.context.unregisterReceiver(receiver);
        }
    }

    public abstract String getProviderName();
    
    /**
     * Returns false without scanning when scans are unavailable. Otherwise it returns the result
     * of startScanThrottled, which can be an earlier cached result if a scan started within the
     * last 4 seconds.
     */
    public final boolean requestScan()
    {
        if (!WifiUtils.isWifiScanAvailable(context)) {
            LogFacade.error("WifiProvider", "wifi isn't scannable.");
            return false;
        }
        LogFacade.infoWithCode("WATCH_WEIGHT", "[WATCH_WEIGHT]:scan wifi", -1, false);
        return WifiUtils.startScanThrottled(wifiManager);
    }
}
