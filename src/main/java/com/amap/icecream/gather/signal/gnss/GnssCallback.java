/*
 * Delivers GNSS events from GnssSource to one ScanTask subscriber and throttles locations against
 * that subscriber's own interval and distance. Codes 2 to 4 map to processWithPriority, process
 * and cancel with a String tag. Code 1 carries a DetailedScanRequest.
 */
package com.amap.icecream.gather.signal.gnss;

import com.amap.location.support.AppHub;
import com.amap.location.support.entity.gnss.DetailedScanRequest;
import com.amap.location.support.model.location.ScanRequest;
import com.amap.location.support.module.scan.ScanTask;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.task.Job;

public class GnssCallback extends Subscription<ScanTask> {

    /**
     * These hold the last location handed to this subscriber and the clock time of that hand-off.
     * They change only on delivery, so throttling is measured from the last delivery, not the last
     * arrival; lastTime starts at 0.
     */
    private ScanRequest lastLocation;
    private long lastTime;

    public GnssCallback(ScanTask target, Job executor) {
        super(target, executor);
    }

    @Override
    public void onEvent(int event, int arg1, int arg2, Object data) {
        switch (event) {
            case 2:
                getTarget().processWithPriority((String) data, arg1);
                break;
            case 3:
                getTarget().process((String) data);
                break;
            case 4:
                getTarget().cancel((String) data);
                break;
            case 1:
                if (data == null) {
                    break;
                }
                DetailedScanRequest loc = (DetailedScanRequest) data;
                // A running subscriber does not receive locations marked as filtered.
                if (getTarget().isRunning() && loc.isFiltered()) {
                    break;
                }
                // Small interval and distance: deliver every location without throttling
                if (getTarget().getTimestamp() <= 1000L && getTarget().getRatio() <= 1.0) {
                    getTarget().handle(loc);
                } else {
                    // Example: with timestamp 5000 and ratio 10, a location is delivered once it
                    // lies more than 10 from the last delivered one, or once more than 5000 ms
                    // have passed since that delivery.
                    long delta = AppHub.getClock().millis() - lastTime;
                    if (loc.distanceTo(lastLocation) > getTarget().getRatio()
                            || delta > getTarget().getTimestamp()) {
                        lastTime = AppHub.getClock().millis();
                        lastLocation = loc;
                        getTarget().handle(loc);
                    }
                }
                break;
        }
    }
}
