/*
 * Relays cell scan results and errors from GpsDelegate to its registered ScanCallback2 observers.
 * It registers itself with the delegate when observers appear and removes itself when none are
 * left. Each result or error is raised again as a coded event, which CellCallback decodes.
 */
package com.amap.icecream.gather.signal.cell;

import com.amap.icecream.gather.signal.delegates.GpsDelegate;
import com.amap.location.support.AppHub;
import com.amap.location.support.model.scan.ScanRecord2;
import com.amap.location.support.module.scan.ScanCallback2;
import com.amap.location.support.observer.ObserverRegistry;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.task.Job;

public class CellSource extends ObserverRegistry<ScanCallback2> implements ScanCallback2 {

    @Override
    public Subscription<ScanCallback2> createObserver(ScanCallback2 observer, Job executor) {
        return new CellCallback(observer, executor);
    }

    @Override
    public void onObserversChanged() {
        // enabled keeps the return of addScanCallback, so a failed registration is tried again on
        // the next observer change.
        if (size() > 0 && !enabled) {
            enabled = GpsDelegate.getInstance().addScanCallback(this, AppHub.getDefaultJob());
        } else if (size() == 0 && enabled) {
            enabled = false;
            GpsDelegate.getInstance().removeScanCallback(this);
        }
    }

    @Override
    public void onResult(ScanRecord2 scanRecord2) {
        notifyEvent(1, scanRecord2);
    }

    @Override
    public void onError(int error) {
        // The error number rides in arg1; arg2 and data are unused.
        notifyDetailedEvent(2, error, 0, null);
    }

}
