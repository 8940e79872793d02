/*
 * Relays scan status from the shared scan module to any number of subscribers: while at least one
 * is registered it holds one status listener registration through WifiProvider, and each callback
 * is rebroadcast as a numbered event that WifiEventHandler turns back into the same call. The
 * latest scan points and their arrival time back countRecentResults.
 */
package com.amap.location.signal.wifi.scan;

import com.amap.location.signal.provider.WifiProvider;
import com.amap.location.support.AppHub;
import com.amap.location.support.model.scan.ScanPoint;
import com.amap.location.support.task.Job;
import com.amap.location.support.module.scan.ScanStatusListener;
import com.amap.location.support.observer.ObserverRegistry;
import com.amap.location.support.observer.Subscription;

import java.util.List;

public class WifiScanListener extends ObserverRegistry<ScanStatusListener> 
        implements ScanStatusListener {
    
    /**
     * Clock time of the last onScanComplete; 0 until one arrives.
     */
    private long lastScanTime = 0;
    private List<ScanPoint> scanResults;

    @Override
    public Subscription<ScanStatusListener> createObserver(ScanStatusListener target, Job queue) {
        return new WifiEventHandler(target, queue);
    }

    @Override
    public void onObserversChanged() {
        // enabled stores the result of addStatusListener, so a refused attempt is made again on
        // the next change while subscribers remain.
        if (this.size() > 0 && !this.enabled) {
            this.enabled = WifiProvider.getInstance().addStatusListener(this, AppHub.getDefaultJob());
        } else if (this.size() == 0 && this.enabled) {
            this.enabled = false;
            WifiProvider.getInstance().removeStatusListener(this);
        }
    }

    @Override
    public void onStart() {
        this.notifyEvent(1, null);
    }

    @Override
    public void onStop() {
        this.notifyEvent(2, null);
    }

    @Override
    public void onProgress(int progress) {
        this.notifyDetailedEvent(3, progress, 0, null);
    }

    @Override
    public void onScanComplete(int result, float progress, List<ScanPoint> list) {
        // Example of the scaling below: 0.756 becomes 75 through the truncating cast and arrives
        // at subscribers as 0.75.
        scanResults = list;
        lastScanTime = AppHub.getClock().getTime();
        // the float progress is passed as an int scaled by 100
        this.notifyDetailedEvent(4, result, (int) (progress * 100), list);
    }
    
    /**
     * Counts satellites with cn0 strictly above minCn0 in the last report, or 0 if that report is
     * older than timeRecent. With 30, 35 counts and 30 does not.
     */
    public int countRecentResults(int minCn0, int timeRecent) {
        // Math.abs treats a clock that went backwards by some gap the same as one that went
        // forward by it.
        long interval = Math.abs(AppHub.getClock().getTime() - lastScanTime);
        if (interval > timeRecent) {
            return 0;
        }
        int recentCount = 0;
        // Reading the field once into a local keeps a concurrent onScanComplete from swapping the
        // list mid-loop.
        List<ScanPoint> results = scanResults;
        if (results != null) {
            for (ScanPoint scanResult : results) {
                if (scanResult.cn0 > minCn0) {
                    recentCount++;
                }
            }
        }
        return recentCount;
    }
}
