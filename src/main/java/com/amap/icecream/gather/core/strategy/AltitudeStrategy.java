/*
 * Registers motionListener with EventHub between start and stop, and counts as active only while
 * state is 1. fallbackTask sets state back to 0 and notifies the manager through the shared
 * callback.
 */
package com.amap.icecream.gather.core.strategy;

import com.amap.icecream.gather.core.callback.GatherCallback;
import com.amap.location.support.event.EventHub;
import com.amap.location.support.event.LogListener;
import com.amap.location.support.task.Job;

/**
 * description: 通过事件监听判断状态的策略，状态为 1 时满足
 */
public class AltitudeStrategy extends GatherStrategy {

    private static int[][] tables = {};

    public AltitudeStrategy(Job scheduler, GatherCallback callback) {
        super(scheduler, callback);
    }

    @Override
    public void start() {
        EventHub.addLogListener(motionListener);
    }

    @Override
    public void stop() {
        EventHub.removeLogListener(motionListener);
    }

    @Override
    public boolean isActive() {
        // state starts at -1 in GatherStrategy, so this stays false until something sets it to 1.
        return state == 1;
    }

    private LogListener motionListener = new LogListener() {


    };

    /**
     * 将状态重置为 0 并通知控制器
     */
    private Runnable fallbackTask = new Runnable() {
        @Override
        public void run() {
            state = 0;
            callback.onChange();
        }
    };

}
