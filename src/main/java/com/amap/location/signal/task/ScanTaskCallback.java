/*
 * Adapts subscription events to ResultListener calls, taking only event 1 and passing its list and
 * validity flag to the target.
 */
package com.amap.location.signal.task;

import com.amap.location.support.module.result.ResultListener;
import com.amap.location.support.wifi.WifiInfo2;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.task.Job;

import java.util.List;

public class ScanTaskCallback extends Subscription<ResultListener> {

    public ScanTaskCallback(ResultListener target, Job executor) {
        super(target, executor);
    }

    @Override
    public void onEvent(int event, int subEvent, int arg0, Object extra) {
        if (event != 1) {
            return;
        }
        // Any positive subEvent counts as valid; a null extra means the target is not called at
        // all.
        boolean isValid = subEvent > 0;
        if (extra != null) {
            getTarget().onResults((List<WifiInfo2>) extra, isValid);
        }
    }

}
