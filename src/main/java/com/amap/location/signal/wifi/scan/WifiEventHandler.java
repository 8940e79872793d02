/*
 * Maps the numeric events broadcast by WifiScanListener back onto one subscriber's
 * ScanStatusListener calls: 1 start, 2 stop, 3 progress from arg1, 4 scan complete; a code 4
 * without a list, or any other code, is dropped. Example: an arg2 of 75 yields a progress of
 * 0.75f.
 */
package com.amap.location.signal.wifi.scan;

import com.amap.location.support.task.Job;
import com.amap.location.support.module.scan.ScanStatusListener;
import com.amap.location.support.observer.Subscription;

import java.util.List;

public class WifiEventHandler extends Subscription<ScanStatusListener> {

    public WifiEventHandler(ScanStatusListener target, Job queue) {
        super(target, queue);
    }

    @Override
    public void onEvent(int event, int arg1, int arg2, Object obj) {
        if (event == 1) {
            getTarget().onStart();
        } else if (event == 2) {
            getTarget().onStop();
        } else if (event == 3) {
            getTarget().onProgress(arg1);
        } else if (event == 4 && obj != null) {
            // arg2 carries the float progress scaled by 100
            getTarget().onScanComplete(arg1, arg2 / 100f, (List) obj);
        }
    }
}
