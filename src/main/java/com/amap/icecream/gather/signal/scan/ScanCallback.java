/*
 * Delivers scan status events from ScanSource to one ScanStatusListener. Codes 1 and 2 are start
 * and stop, 3 is progress in arg1, and 4 is completion with a count, a duration and the points.
 */
package com.amap.icecream.gather.signal.scan;

import com.amap.location.support.model.scan.ScanPoint;
import com.amap.location.support.module.scan.ScanStatusListener;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.task.Job;

import java.util.List;

public class ScanCallback extends Subscription<ScanStatusListener> {

    public ScanCallback(ScanStatusListener target, Job executor) {
        super(target, executor);
    }

    @Override
    public void onEvent(int event, int arg1, int arg2, Object data) {
        switch (event) {
            case 1:
                getTarget().onStart();
                break;
            case 2:
                getTarget().onStop();
                break;
            case 3:
                getTarget().onProgress(arg1);
                break;
            case 4:
                if (data != null) {
                    // arg2 holds the duration times 100 cut down to an int, so 1.237 arrives as
                    // 123 and is read back as 1.23.
                    getTarget().onScanComplete(arg1, arg2 / 100F, (List<ScanPoint>) data);
                }
                break;
        }
    }

}
