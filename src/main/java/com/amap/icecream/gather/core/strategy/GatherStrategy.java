/*
 * Base for every trigger. It holds the shared callback, the job given by the manager and an
 * executor built on that job. Subclasses update state and lastState so they notify the manager
 * only when the state changes.
 */
package com.amap.icecream.gather.core.strategy;

import com.amap.icecream.gather.core.callback.GatherCallback;
import com.amap.icecream.gather.util.GatherConfig;
import com.amap.location.support.AppHub;
import com.amap.location.support.task.Job;
import com.amap.location.support.task.TaskExecutor;

/**
 * description: 向控制器提供状态的决策
 */
public abstract class GatherStrategy {

    public static String tag = "ice_gather";

    Job handler;
    TaskExecutor timer;
    /**
     * -1 means no decision yet; the subclasses' isActive compare state against 1 or against a
     * target value.
     */
    int state = -1;
    int lastState = -1;

    GatherCallback callback;

    GatherStrategy(Job handler, GatherCallback callback) {
        tag = GatherConfig.getGatherName();
        this.handler = handler;
        this.timer = AppHub.getExecutorFactory().createHandler(handler, null);
        this.callback = callback;
    }

    /**
     * 每个子策略需实现的开始监听方法
     */
    public abstract void start();

    /**
     * 每个子策略需实现的停止并释放资源方法
     */
    public abstract void stop();

    /**
     * 每个子策略需实现的返回当前策略是否满足打采的方法
     * 但是传入控制器时，只是一个状态的判断
     * 策略的成立条件交由各个子模块自己控制
     */
    public abstract boolean isActive();

}
