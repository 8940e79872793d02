/*
 * Unpacks events from GnssManager for one ScanTask subscriber and throttles locations using that
 * subscriber's own timestamp and ratio. Codes 4, 3 and 2 pass a provider name to cancel, process
 * and processWithPriority, with code 2 adding a status in arg1. Code 1 carries a ScanRequestImpl.
 */
package com.amap.location.signal.gnss;

import com.amap.location.support.AppHub;
import com.amap.location.support.module.scan.ScanTask;
import com.amap.location.support.model.location.ScanRequest;
import com.amap.location.support.model.location.ScanRequestImpl;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.task.Job;

public class GnssListener extends Subscription<ScanTask> {
    /**
     * Time and location of the last location handed over through the throttled path; they start as
     * 0 and null and are kept per subscriber.
     */
    private long lastLocationTime;
    private ScanRequest lastLocation;

    public GnssListener(ScanTask callback, Job handler) {
        super(callback, handler);
    }

    @Override
    public void onEvent(int what, int arg1, int arg2, Object data) {
        switch (what) {
            case 4:
                getTarget().cancel((String) data);
                break;
            case 3:
                getTarget().process((String) data);
                break;
            case 2:
                getTarget().processWithPriority((String) data, arg1);
                break;
            case 1:
                if (data == null) {
                    break;
                }

                ScanRequestImpl location = (ScanRequestImpl) data;
                // A running subscriber skips locations flagged as filtered; a non-running one
                // receives them.
                if (getTarget().isRunning()) {
                    if (location.isFiltered()) {
                        break;
                    }
                }

                // When the timestamp is at most 1000 and the ratio at most 1.0, every location
                // passes straight through and the last-delivery fields are left untouched.
                if (getTarget().getTimestamp() <= 1000L && getTarget().getRatio() <= 1.0) {
                    getTarget().handle(location);
                } else {
                    // deliver only after enough distance or time since the last delivered location
                    long now = AppHub.getClock().now();
                    long redundantTime = now - lastLocationTime;
                    // Example: with timestamp 5000 and ratio 10, a location 3 away arriving 2000
                    // after the last delivery is dropped, while one 12 away or 6000 later is
                    // handled.
                    if (location.distanceTo(lastLocation) > getTarget().getRatio()
                            || redundantTime > getTarget().getTimestamp()) {
                        lastLocationTime = AppHub.getClock().now();
                        lastLocation = location;
                        getTarget().handle(location);
                    }
                }
                break;
        }
    }
}
