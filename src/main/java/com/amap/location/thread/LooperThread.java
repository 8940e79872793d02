/*
 * HandlerThread that hands its looper, wrapped as a MessageLooper Job, to a listener once the
 * looper is prepared on the new thread.
 */
package com.amap.location.thread;

import android.os.HandlerThread;

import com.amap.location.support.task.Job;
import com.amap.location.support.task.Startable;
import com.amap.location.support.task.TaskListener;

public class LooperThread extends HandlerThread implements Startable {

    // looper准备好后回调给外部
    TaskListener listener;
    volatile Job controller;

    private Object lock = new Object();

    public LooperThread(String name, int priority, TaskListener listener) {
        super(name, priority);
        this.listener = listener;
    }

    @Override
    protected void onLooperPrepared() {
        // Runs on the new thread after its looper exists, so the listener receives a usable Job.
        controller = getController();
        if (listener != null) {
            listener.onJob(controller);
        }
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public boolean isReady() {
        return super.quit();
    }

    /**
     * Double-checked creation on a volatile field makes one MessageLooper; HandlerThread.getLooper
     * blocks until the looper is ready and returns null if the thread is not alive.
     */
    public Job getController() {
        if (controller == null) {
            synchronized (lock) {
                if (controller == null) {
                    controller = new MessageLooper(getLooper());
                }
            }
        }
        return controller;
    }
}
