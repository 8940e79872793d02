/*
 * Shares one scan-callback registration among many subscribers. While at least one observer
 * exists, it holds a single registration with the scan module proxy on AppHub's looper. Each
 * result or error it receives is posted again to every observer as a numbered event.
 */
package com.amap.location.signal.cell;

import com.amap.location.signal.provider.WifiProvider;
import com.amap.location.support.AppHub;
import com.amap.location.support.module.scan.ScanCallback2;
import com.amap.location.support.model.scan.ScanRecord2;
import com.amap.location.support.observer.ObserverRegistry;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.task.Job;

/**
 * Registers itself with the scan module proxy while any observer exists; event codes 1 and 2 must match
 * CellListener.
 */
public class CellProvider extends ObserverRegistry<ScanCallback2>
        implements ScanCallback2 {
    @Override
    public Subscription<ScanCallback2> createObserver(ScanCallback2 callback,
                                                      Job handler){
        return new CellListener(callback,handler);
    }

    @Override
    public void onObserversChanged() {
        if (size() > 0) {
            if (!enabled) {
                // enabled takes the proxy's return value, so a failed registration leaves it false
                // and the next observer change tries again.
                enabled =
                        WifiProvider.getInstance()
                                .addScanCallback(this, AppHub.getLooper());
            }
        } else if (size() == 0) {
            if (enabled) {
                // Cleared before removal; together with the enabled check, a repeated empty
                // notification does nothing.
                enabled = false;
                WifiProvider.getInstance()
                        .removeScanCallback(this);
            }
        }
    }

    @Override
    public void onResult(ScanRecord2 scanRecord2) {
        notifyEvent(1, scanRecord2);
    }

    @Override
    public void onError(int error) {
        // The error code travels in arg1; arg2 is always 0 and data is null.
        notifyDetailedEvent(2, error, 0, null);
    }
}
