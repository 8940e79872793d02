/*
 * Factory returning a Startable from newThread, a TaskExecutor from createHandler, and a context
 * object.
 */
package com.amap.location.support.task;

public interface TaskFactory {
    public Startable newThread(String name, int priority, TaskListener listener);

    public TaskExecutor createHandler(Job job, EventCallback cb);

    public Object getContext();
}
