/*
 * Binds one observer to a handler made from the given job, with a callback that forwards every
 * delivered event to onEvent. dispatch and dispatchDetailed hand events to that handler, so when
 * onEvent runs is up to the handler.
 */
package com.amap.location.support.observer;

import com.amap.location.support.AppHub;
import com.amap.location.support.task.EventCallback;
import com.amap.location.support.task.Job;
import com.amap.location.support.task.TaskExecutor;

public abstract class Subscription<T> {

    /**
     * Field initializers run before the constructor body, so the listener exists by the time the
     * handler is created.
     */
    private EventCallback listener = new EventCallback() {
        @Override
        public void onEvent(int what, int arg1, int arg2, Object body) {
            Subscription.this.onEvent(what, arg1, arg2, body);
        }
    };

    private T target;

    private TaskExecutor handle;

    public Subscription(T object, Job executor) {
        target = object;
        handle = AppHub.getTaskFactory().createHandler(executor, listener);
    }

    protected void dispatch(int what, Object data) {
        handle.putValue(what, data);
    }

    protected void dispatchDetailed(int what, int arg1, int arg2, Object data) {
        handle.tryAcquireWith(what, arg1, arg2, data);
    }

    public T getTarget() {
        return target;
    }

    public abstract void onEvent(int what, int arg1, int arg2, Object data);
}
