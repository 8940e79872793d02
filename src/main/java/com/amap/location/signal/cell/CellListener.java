/*
 * Unpacks events that CellProvider queues on the subscriber's Job and calls the matching
 * ScanCallback2 method: code 1 carries the ScanRecord2 in data, code 2 carries the error code in
 * arg1, and any other code is ignored.
 */
package com.amap.location.signal.cell;

import com.amap.location.support.module.scan.ScanCallback2;
import com.amap.location.support.model.scan.ScanRecord2;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.task.Job;

public class CellListener extends Subscription<ScanCallback2> {
    public CellListener(ScanCallback2 callback, Job handler) {
        super(callback, handler);
    }

    @Override
    public void onEvent(int what, int arg1, int arg2, Object data) {
        switch (what) {
            case 1:
                getTarget().onResult((ScanRecord2) data);
                break;
            case 2:
                getTarget().onError(arg1);
                break;
        }
    }
}
