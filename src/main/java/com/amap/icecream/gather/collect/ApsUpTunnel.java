/*
 * Schedules a repeating task from the collector's interval the first time start() is called. When
 * that task runs, it cancels itself and clears the started flag, so the next start() schedules it
 * again.
 */
package com.amap.icecream.gather.collect;

import com.amap.icecream.gather.collectorinfo.ApsLocatorColInfo;
import com.amap.icecream.gather.collectorinfo.CollectorInfo;
import com.amap.location.support.AppHub;
import com.amap.location.support.model.FpsRecord;
import com.amap.location.support.model.location.TaskRequest;
import com.amap.location.support.task2.TaskConfig;
import com.amap.location.support.task.Job;

public class ApsUpTunnel {

    public static String TAG = "Gather_ApsUpTunnel";
    private ApsLocatorColInfo colInfo;
    boolean started;
    private Job job;

    /**
     * When the scheduled task executes it only calls stop(), so each scheduling lasts until its
     * first run.
     */
    private TaskConfig taskConfig = new TaskConfig(4) {
        @Override
        public void execute(TaskRequest taskRequest, FpsRecord fpsResult) {
            stop();
        }
    };

    public ApsUpTunnel(Job job, CollectorInfo info) {
        // The cast throws ClassCastException if the supplied info is not an ApsLocatorColInfo.
        this.colInfo = (ApsLocatorColInfo) info;
        this.job = job;
    }

    public void start(String payload) {
        // The guard stops repeated start() calls from scheduling the task again while it is still
        // pending, since execute() is what clears started.
        if (!started) {
            taskConfig.setCycleMillis(colInfo.intervalTime);
            taskConfig.setFastMode(true);
            AppHub.getTaskScheduler().schedule(taskConfig, false, job);
        }
        started = true;
    }

    private void stop() {
        if (started) {
            AppHub.getTaskScheduler().cancel(taskConfig);
        }
        started = false;
    }

    public void release() {

    }
}
