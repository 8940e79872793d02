/*
 * Registers stillListener with EventHub between start and stop, and is active when state equals
 * targetState, which the manager takes from GatherConfig.strategy.scene.
 */
package com.amap.icecream.gather.core.strategy;

import com.amap.icecream.gather.core.callback.GatherCallback;
import com.amap.location.support.event.EventHub;
import com.amap.location.support.event.LogListener;
import com.amap.location.support.task.Job;

/**
 * description: 通过事件监听判断状态的策略，状态等于目标状态时满足
 */
public class SensorStrategy extends GatherStrategy {

    private int targetState;

    public SensorStrategy(Job scheduler, GatherCallback callback, int targetState) {
        super(scheduler, callback);
        this.targetState = targetState;
    }

    @Override
    public void start() {
        EventHub.addLogListener(stillListener);
    }

    @Override
    public void stop() {
        EventHub.removeLogListener(stillListener);
    }

    @Override
    public boolean isActive() {
        // state starts at -1, so a targetState of 0 or 1 is not met until state is set.
        return state == targetState;
    }

    private LogListener stillListener = new LogListener() {

    };
}
