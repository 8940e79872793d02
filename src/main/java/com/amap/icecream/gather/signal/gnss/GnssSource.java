/*
 * Keeps a single ScanTask, listener, registered on GpsDelegate for all the subscribed ScanTasks.
 * Each observer change recomputes the smallest interval and distance and whether any task is
 * running, then copies these onto listener. listener is registered again only when it was not
 * registered or when those minimums moved. Events coming back through listener are raised again as
 * codes 1 to 4 for GnssCallback, which applies each subscriber's own throttling.
 */
package com.amap.icecream.gather.signal.gnss;

import com.amap.icecream.gather.signal.delegates.GpsDelegate;
import com.amap.location.support.AppHub;
import com.amap.location.support.model.location.ScanRequest;
import com.amap.location.support.log.Logger;
import com.amap.location.support.module.scan.ScanTask;
import com.amap.location.support.observer.ObserverRegistry;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.task.Job;

/**
 * Merges every registered ScanTask into one request on GpsDelegate. The provider named "gps" uses
 * the GPS calls, and any other name uses the "other" calls: on the delegate, addScanTask with a Job
 * requests GPS and without one removes it, and removeScanTask does the same for the other provider.
 */
public class GnssSource extends ObserverRegistry<ScanTask> {

    /**
     * Set once in the constructor. The value "gps" selects the GPS calls in onObserversChanged and
     * removeUpdates.
     */
    private String providerName;
    private String logTag = "locmgr";
    /**
     * These are the minimums currently requested; MAX_VALUE means nothing is requested.
     */
    private long minTime = Long.MAX_VALUE;
    private double minDistance = Double.MAX_VALUE;
    private StringBuilder sb = new StringBuilder();
    /**
     * This is the object actually handed to GpsDelegate. Its overrides raise code 1 for handle, 2
     * for processWithPriority (count in arg1), 3 for process and 4 for cancel.
     */
    private ScanTask listener = new ScanTask("GnssLocationManager") {

        @Override
        public void handle(ScanRequest scanRequest) {
            GnssSource.this.notifyEvent(1, scanRequest);
        }

        @Override
        public void processWithPriority(String tag, int count) {
            GnssSource.this.notifyDetailedEvent(2, count, 0, tag);
        }

        @Override
        public void process(String tag) {
            GnssSource.this.notifyEvent(3, tag);
        }

        @Override
        public void cancel(String tag) {
            GnssSource.this.notifyEvent(4, tag);
        }
    };

    public GnssSource(String provider) {
        providerName = provider;
        // For provider "gps" the tag becomes "gpslocmgr".
        logTag = providerName + logTag;
    }

    @Override
    public Subscription<ScanTask> createObserver(ScanTask observer, Job executor) {
        return new GnssCallback(observer, executor);
    }

    @Override
    public synchronized void onObserversChanged() {
        logRequest();
        int size = size();
        boolean anyRunning = false;
        if (size > 0) {
            boolean needUpdate = !enabled;
            long minTimestamp = Long.MAX_VALUE;
            double minRatio = Double.MAX_VALUE;
            // Example: tasks with (1000 ms, 5.0) and (3000 ms, 0.0) give minTimestamp 1000 and
            // minRatio 0.0, so listener carries the tightest value of each.
            for (ScanTask task : getObservers()) {
                minTimestamp = Math.min(minTimestamp, task.getTimestamp());
                minRatio = Math.min(minRatio, task.getRatio());
                anyRunning |= task.isRunning();
            }

            if (minTime != minTimestamp || minDistance != minRatio) {
                // The min timestamp
                // and min distance alters
                minTime = minTimestamp;
                minDistance = minRatio;
                needUpdate = true;
            }
            // These settings are copied on every change with observers, even when no new
            // registration follows.
            listener.setRunning(anyRunning);
            listener.setRatio(minDistance);
            listener.setTimestamp(minTime);
            if (needUpdate) { // Request need update
                // Unregister first
                if (enabled) {
                    removeUpdates();
                }
                if ("gps".equals(providerName)) {
                    enabled = GpsDelegate.getInstance().addScanTask(listener, AppHub.getDefaultJob());
                } else {
                    enabled = GpsDelegate.getInstance().removeScanTask(listener, AppHub.getDefaultJob());
                }
                // On failure the minimums go back to MAX_VALUE, matching the unregistered state,
                // so the next change sees them as moved.
                if (!enabled) {
                    minTime = Long.MAX_VALUE;
                    minDistance = Double.MAX_VALUE;
                }
            }
        } else {
            if (size() == 0 && enabled) {
                enabled = false;
                minTime = Long.MAX_VALUE;
                minDistance = Double.MAX_VALUE;
                removeUpdates();
            }
        }
        // Runs after every observer change, whichever branch was taken.
        GpsDelegate.getInstance().stop();
    }

    private void removeUpdates() {
        if ("gps".equals(providerName)) {
            GpsDelegate.getInstance().addScanTask(listener);
        } else {
            GpsDelegate.getInstance().removeScanTask(listener);
        }
    }

    private void logRequest() {
        // The builder is reused across calls, so it is cleared first.
        sb.setLength(0);
        sb.append(providerName + " req info ").append(minTime).append(",").append(minDistance).append(",")
                .append(enabled).append(",").append(size()).append("[");
        for (ScanTask task : getObservers()) {
            if (task != null) {
                sb.append(task.getLabel()).append(",")
                        .append(task.toString()).append(",")
                        .append(task.getTimestamp()).append(",")
                        .append(task.getRatio()).append(",")
                        .append(task.isRunning()).append("*");
            }
        }
        sb.append("]");
        Logger.verbose(logTag, sb.toString());
    }

}
