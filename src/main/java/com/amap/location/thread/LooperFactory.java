/*
 * Task factory built on Android loopers: threads are LooperThread instances, executors are
 * MessageSender handlers posting to a Job's looper, and getContext returns the calling thread's
 * Looper, which is null on a thread without one.
 */
package com.amap.location.thread;

import android.os.Looper;

import com.amap.location.support.task.EventCallback;
import com.amap.location.support.task.Job;
import com.amap.location.support.task.Startable;
import com.amap.location.support.task.TaskExecutor;
import com.amap.location.support.task.TaskFactory;
import com.amap.location.support.task.TaskListener;

public class LooperFactory implements TaskFactory {

    static final ThreadLocal<Job> currentLooper = new ThreadLocal<Job>();

    @Override
    public Startable newThread(String name, int priority, TaskListener listener) {
        return createThread(name, priority, listener);
    }

    @Override
    public TaskExecutor createHandler(Job target, EventCallback callback) {
        return new MessageSender(target, callback);
    }

    /**
     * Returns the concrete LooperThread, which exposes getController.
     */
    public LooperThread createThread(String name, int priority, TaskListener listener) {
        return new LooperThread(name, priority, listener);
    }

    @Override
    public Object getContext() {
        return Looper.myLooper();
    }
}
