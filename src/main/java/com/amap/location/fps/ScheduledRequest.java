/*
 * Delivers scheduler results to one TaskConfig. It acts only on event 1, whose extra is the
 * {TaskRequest, FpsRecord} array from LocationScheduler.collect, optionally keeps only results
 * whose scan reason is 1, and rate-limits by the config's cycle before storing the result and
 * dispatching the config.
 */
package com.amap.location.fps;

import com.amap.location.support.AppHub;
import com.amap.location.support.task2.TaskConfig;
import com.amap.location.support.model.FpsRecord;
import com.amap.location.support.model.location.TaskRequest;
import com.amap.location.support.log.Logger;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.task.Job;

/**
 * 调度任务
 */
public class ScheduledRequest extends Subscription<TaskConfig> {

    public ScheduledRequest(TaskConfig config, Job job) {
        super(config, job);
    }

    @Override
    public void onEvent(int event, int mode, int highFreq, Object extra) {
        switch (event) {
            case 1:
                if(extra == null) {
                    return;
                }

                Object[] objs = (Object[])extra;
                if(objs.length < 2) {
                    Logger.debug("nl", "objs size:" + objs.length);
                    return;
                }
                // Either element may be null; the reason filter below is skipped when there is no
                // request.
                TaskRequest info = objs[0] != null?(TaskRequest)objs[0]:null;
                FpsRecord record = objs[1] != null? (FpsRecord)objs[1]: null;
                TaskConfig config = getTarget();
                if (config.isReasonFiltered() && info != null) {
                    if (info.getScanReason() != 1) {
                        return;
                    }
                }
                long uptime = AppHub.getClock().uptime();
                // An immediate config gets every result; otherwise, with cycle 5000 and the last
                // delivery at 10000, a result at 14000 is dropped and one at 15000 is delivered
                // and becomes the new timestamp.
                if (config.isImmediate() || uptime - config.getTimestamp() >= config.getCycleMillis()) {
                    config.setTimestamp(uptime);

                    config.setResult(info, record);
                    try {
                        // Dispatch errors are reported rather than thrown, so the scheduler's
                        // notify loop keeps running.
                        AppHub.getDispatcher().dispatch(config);
                    } catch (Exception e) {
                        Logger.reportError(e);
                    }
                }
                break;
        }
    }
}
