/*
 * Tracks GPS signal loss with a watchdog. Each valid point sets state to 0 and re-arms a delayed
 * timeoutTask. If no point arrives within timeoutMs, the task sets state to 1. isActive compares
 * state against the targetState from config, so the config chooses whether loss (1) or reception
 * (0) satisfies this strategy.
 */
package com.amap.icecream.gather.core.strategy;

import com.amap.icecream.gather.core.callback.GatherCallback;
import com.amap.icecream.gather.util.GpsValidator;
import com.amap.location.support.AppHub;
import com.amap.location.support.model.location.ScanRequest;
import com.amap.location.support.module.scan.ScanTask;
import com.amap.location.support.task.Job;

/**
 * description: GPS信号丢失判断策略
 */
public class GnssStrategy extends GatherStrategy {

    private int timeoutMs = 5000;
    private int targetState = -1;

    public GnssStrategy(Job scheduler, GatherCallback callback, int timeoutMs, int targetState) {
        super(scheduler, callback);
        this.timeoutMs = timeoutMs;
        this.targetState = targetState;
    }

    @Override
    public void start() {
        AppHub.getModules().getLocationModule().addPassiveScanTask(gnssListener, handler);
        if (timer != null) {
            timer.remove(timeoutTask);
            // Armed at start so that loss is reported even when no point ever arrives.
            timer.submitDelayed(timeoutTask, timeoutMs);
        }
    }

    @Override
    public void stop() {
        timer.remove(timeoutTask);
        AppHub.getModules().getLocationModule().removePassiveScanTask(gnssListener);
    }

    @Override
    public boolean isActive() {
        // While state is still -1, neither a target of 0 nor a target of 1 matches.
        return state == targetState;
    }

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            state = 1;
            if (lastState != state) {
                callback.onChange();
            }
            lastState = state;
        }
    };

    //监听GPS信号
    private ScanTask gnssListener = new ScanTask("Gather_GnssStgy") {
        @Override
        public void handle(ScanRequest result) {
            //过滤无效的GPS点
            if (!GpsValidator.isValidGps(result)) {
                return;
            }

            state = 0;

            if (lastState != state) {
                callback.onChange();
            }
            lastState = state;

            //超时未收到GPS点则视为信号丢失
            if (timer != null) {
                // Removing the task first keeps a single timeout pending and restarts the full
                // timeoutMs from this point.
                timer.remove(timeoutTask);
                timer.submitDelayed(timeoutTask, timeoutMs);
            }
        }

        @Override
        public void process(String provider) {
        }

        @Override
        public void processWithPriority(String provider, int status) {
        }

        @Override
        public void cancel(String provider) {
        }
    };
}
