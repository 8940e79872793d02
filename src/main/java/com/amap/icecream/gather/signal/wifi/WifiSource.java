/*
 * Relays Wi-Fi scan results and progress from GpsDelegate to its registered ScanListener
 * observers. It registers itself with the delegate when observers appear and removes itself when
 * none are left.
 */
package com.amap.icecream.gather.signal.wifi;

import com.amap.icecream.gather.signal.delegates.GpsDelegate;
import com.amap.location.support.AppHub;
import com.amap.location.support.model.scan.ScanItem;
import com.amap.location.support.model.scan.ScanMeta;
import com.amap.location.support.module.scan.ScanListener;
import com.amap.location.support.observer.ObserverRegistry;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.task.Job;

import java.util.List;

public class WifiSource extends ObserverRegistry<ScanListener> implements ScanListener {

    @Override
    public Subscription<ScanListener> createObserver(ScanListener observer, Job executor) {
        return new WifiCallback(observer, executor);
    }

    @Override
    public void onObserversChanged() {
        if (size() > 0 && !enabled) {
            // enabled keeps the delegate's answer, so a refused registration is tried again on the
            // next observer change.
            enabled = GpsDelegate.getInstance().addScanListener(this, AppHub.getDefaultJob());
        } else if (size() == 0 && enabled) {
            enabled = false;
            GpsDelegate.getInstance().removeScanListener(this);
        }
    }

    @Override
    public void onScanResult(List<ScanItem> results, ScanMeta meta) {
        // Event data is a single Object, so the results and meta travel in a two-slot array that
        // WifiCallback unpacks.
        notifyEvent(1, new Object[]{results, meta});
    }

    @Override
    public void onProgress(int count) {
        notifyDetailedEvent(2, count, 0, null);
    }

}
