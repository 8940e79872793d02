/*
 * Turns the coded events raised by CellSource back into ScanCallback2 calls on one subscriber.
 * Code 1 carries a ScanRecord2 for onResult, and code 2 carries an error number in arg1 for
 * onError; other codes are ignored.
 */
package com.amap.icecream.gather.signal.cell;

import com.amap.location.support.model.scan.ScanRecord2;
import com.amap.location.support.module.scan.ScanCallback2;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.task.Job;

public class CellCallback extends Subscription<ScanCallback2> {

    public CellCallback(ScanCallback2 target, Job executor) {
        super(target, executor);
    }

    @Override
    public void onEvent(int event, int arg1, int arg2, Object data) {
        switch (event) {
            case 1:
                getTarget().onResult((ScanRecord2) data);
                break;
            case 2:
                getTarget().onError(arg1);
                break;
        }
    }

}
