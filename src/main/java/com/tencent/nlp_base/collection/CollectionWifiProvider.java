/*
 * Receives Wi-Fi state and scan-result broadcasts and posts each non-empty scan list to the shared
 * AppContext as a WifiScanSnapshot stamped with the corrected time. start registers this receiver
 * through the AppContext with the given Handler, so onReceive runs on that handler's thread, and
 * stop unregisters it. The volatile started flag keeps each registration paired with one
 * unregistration.
 */
package com.tencent.nlp_base.collection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.tencent.nlp_base.AppContext;
import com.tencent.nlp_base.gps.WifiScanSnapshot;
import com.tencent.nlp_base.log.LogFacade;
import com.tencent.nlp_base.util.TimeCorrector;
import com.tencent.nlp_base.location.wifi.WifiUtils;

import java.util.List;

public class CollectionWifiProvider extends BroadcastReceiver {
    private volatile boolean started;
    private AppContext locator;

    public CollectionWifiProvider(final AppContext locator) {
        this.locator = locator;
    }

    public final void start(final Handler handler) {
        if (started) {
            return;
        }
        started = true;
        locator.registerReceiver(this, createWifiFilter(), handler);
    }

    public final void stop() {
        if (!started) {
            return;
        }
        started = false;
        locator.unregisterReceiver(this);
    }

    /**
     * onReceive acts only on these two actions; adding an action here also needs a matching check
     * there.
     */
    private static IntentFilter createWifiFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            final String action = intent.getAction();

            LogFacade.infoWithCode("CollectionWifiProvider", "CollectionWifiProvider -> onReceive -> " + action, -1, false);

            // A Wi-Fi on/off change and a finished scan both read the current scan list. The
            // boolean passed to getScanResults and to the snapshot records which of the two caused
            // the read.
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action) || WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                LogFacade.infoWithCode("WATCH_WEIGHT", "[WATCH_WEIGHT]:CollectionWifiProvider -> onReceive -> collection wifi onReceive", -1, false);

                final List<ScanResult> wifiList = WifiUtils.getScanResults(locator.wifiManager, WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action), true);
                // An empty list produces no event.
                if (wifiList.size() > 0) {
                    WifiScanSnapshot event = new WifiScanSnapshot(wifiList, TimeCorrector.getCorrectedTime(), 0, WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action));
                    locator.postEvent(event);
                }
            }
        } catch (Throwable e) {
            // Any failure, including one from WifiUtils, is logged and the broadcast is ignored,
            // so the receiver stays registered.
            LogFacade.errorWithThrowable("CollectionWifiProvider", "CollectionWifiProvider -> onReceive -> failed", e);
        }
    }
}
