/*
 * Shared base for buffered collectors: a lock, running and suspended flags, and an executor built
 * from the constructor's job that subclasses use to register listeners and submit work.
 */
package com.amap.icecream.gather.buffer;

import com.amap.icecream.gather.util.GatherConfig;
import com.amap.location.support.AppHub;
import com.amap.location.support.task.Job;
import com.amap.location.support.task.TaskExecutor;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class BaseCollector {
    public static String logTag = "ice_gather";
    ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    boolean running;
    boolean suspended;
    TaskExecutor provider;

    BaseCollector(Job job) {
        // logTag is static, so each construction overwrites it for every collector.
        logTag = GatherConfig.getGatherName();
        provider = AppHub.getThreadProvider().createHandler(job, null);
    }

    public abstract void start();

    public abstract void stop();

    public abstract void resume();

    public abstract void pause();
}
