/*
 * Delivers results from SignalGatherTask to one ResultListener: on event type 1 the payload is
 * cast to a WifiInfo2 list and arg1 above zero marks it as updated, while other types and null
 * payloads are ignored.
 */
package com.amap.icecream.gather.signal.scan2;

import com.amap.location.support.wifi.WifiInfo2;
import com.amap.location.support.module.result.ResultListener;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.task.Job;

import java.util.List;

public class GatherResultTask extends Subscription<ResultListener> {
    public GatherResultTask(ResultListener target, Job job) {
        super(target, job);
    }

    @Override
    public void onEvent(int type, int arg1, int arg2, Object object) {
        if (type == 1) {
            boolean isUpdated = arg1 > 0;
            if (null != object)
                getTarget().onResults((List<WifiInfo2>) object, isUpdated);
        }
    }
}
