package com.amap.location.support.task;

/**
 * Creates startables and executors, and exposes the context they share.
 */
public interface TaskFactory {
    public Startable createStartable(String cmd, int timeout, TaskListener listener);

    public TaskExecutor createExecutor(Job job, EventCallback cb);

    public Object getContext();
}
