/*
 * Relays scan status from GpsDelegate to its registered ScanStatusListener observers as coded
 * events. It also keeps the last completed result list and its time, so countRecentAbove can
 * answer without a subscription of its own. Registration with the delegate follows whether any
 * observers remain.
 */
package com.amap.icecream.gather.signal.scan;

import com.amap.icecream.gather.signal.delegates.GpsDelegate;
import com.amap.location.support.AppHub;
import com.amap.location.support.model.scan.ScanPoint;
import com.amap.location.support.module.scan.ScanStatusListener;
import com.amap.location.support.observer.ObserverRegistry;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.task.Job;

import java.util.List;

public class ScanSource extends ObserverRegistry<ScanStatusListener> implements ScanStatusListener {

    /**
     * These hold the list passed to the last onScanComplete and the clock time it arrived.
     * lastUpdateTime stays 0 until the first completion.
     */
    private List<ScanPoint> latestResults;
    private long lastUpdateTime = 0;

    @Override
    public Subscription<ScanStatusListener> createObserver(ScanStatusListener observer, Job executor) {
        return new ScanCallback(observer, executor);
    }

    @Override
    public void onObserversChanged() {
        if (size() > 0 && !enabled) {
            enabled = GpsDelegate.getInstance().addScanStatusListener(this, AppHub.getDefaultJob());
        } else if (size() == 0 && enabled) {
            enabled = false;
            GpsDelegate.getInstance().removeScanStatusListener(this);
        }
    }

    @Override
    public void onStart() {
        notifyEvent(1, null);
    }

    @Override
    public void onStop() {
        notifyEvent(2, null);
    }

    @Override
    public void onProgress(int count) {
        notifyDetailedEvent(3, count, 0, null);
    }

    @Override
    public void onScanComplete(int count, float duration, List<ScanPoint> results) {
        latestResults = results;
        lastUpdateTime = AppHub.getClock().millis();
        // The float is passed as an int scaled by 100
        notifyDetailedEvent(4, count, (int) (duration * 100), results);
    }

    public int countRecentAbove(int minLevel, int timeDiff) {
        // Math.abs makes a lastUpdateTime ahead of the clock count as well. Results more than
        // timeDiff ms away give 0.
        if (Math.abs(AppHub.getClock().millis() - lastUpdateTime) > timeDiff) {
            return 0;
        }
        int count = 0;
        if (latestResults != null) {
            for (ScanPoint point : latestResults) {
                // The test is strictly greater: levels -50, -70 and -90 with minLevel -80 count 2.
                // A null list counts 0.
                if (point.level > minLevel) {
                    ++count;
                }
            }
        }
        return count;
    }

}
