/*
 * Holds one scan-listener registration with the scan module proxy while at least one ScanListener
 * subscriber exists. It posts each scan result and progress update again to every subscriber.
 * Results are packed into a two-element array because an event carries a single data object.
 */
package com.amap.location.signal.wifi;

import com.amap.location.support.AppHub;
import com.amap.location.support.module.scan.ScanListener;
import com.amap.location.support.model.scan.ScanItem;
import com.amap.location.support.model.scan.ScanMeta;
import com.amap.location.support.observer.ObserverRegistry;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.task.Job;

import java.util.List;

/**
 * Registers itself with the scan module proxy while any observer exists and fans results out. Event codes
 * 1 and 2 must match WifiListener.
 */
public class WifiProvider extends ObserverRegistry<ScanListener>
        implements ScanListener {
    @Override
    public Subscription<ScanListener> createObserver(ScanListener callback,
                                                     Job handler) {
        return new WifiListener(callback, handler);
    }

    @Override
    public void onObserversChanged() {
        if (size() > 0) {
            if (!enabled) {
                // The proxy's return value becomes enabled, so a failed add is tried again on the
                // next observer change. The name is fully qualified because this class shares the
                // simple name WifiProvider with the proxy in the provider package.
                enabled =
                        com.amap.location.signal.provider.WifiProvider.getInstance()
                                .addScanListener(this, AppHub.getLooper());
            }
        } else if (size() == 0) {
            if (enabled) {
                // Cleared before removal so a repeated empty notification does nothing.
                enabled = false;
                com.amap.location.signal.provider.WifiProvider.getInstance()
                        .removeScanListener(this);
            }
        }
    }

    @Override
    public void onScanResult(List<ScanItem> scanResults, ScanMeta status) {
        // A new array for each result, so every queued event keeps its own list and meta;
        // WifiListener reads index 0 and index 1 in this layout.
        Object[] objects = new Object[2];
        objects[0] = scanResults;
        objects[1] = status;
        notifyEvent(1, objects);
    }

    @Override
    public void onProgress(int progress) {
        // Progress goes in arg1; arg2 is 0 and data is null.
        notifyDetailedEvent(2, progress, 0, null);
    }
}
