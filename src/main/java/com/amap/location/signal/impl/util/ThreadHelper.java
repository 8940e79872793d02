/*
 * Supplies Looper and Executor helpers for the signal code. getLooperFromHolder pulls a Looper out
 * of a Job, getLooperOrMain falls back to the main Looper, and getExecutor lazily builds one
 * shared single-thread pool under a dedicated lock.
 */
package com.amap.location.signal.impl.util;

import android.os.Looper;

import com.amap.location.support.task.Job;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadHelper {
    private volatile static Executor executor;
    /**
     * Guards only the creation of the shared executor in getExecutor.
     */
    private static Object lock = new Object();

    /**
     * Returns null for a null holder or when its looper is not an android.os.Looper, so callers
     * can pass the result to getLooperOrMain.
     */
    public static Looper getLooperFromHolder(Job handlerHolder) {
        if (handlerHolder == null || !(handlerHolder.getLooper() instanceof Looper)) {
            return null;
        }

        return (Looper) handlerHolder.getLooper();
    }

    public static Looper getLooperOrMain(Looper looper) {
        return looper == null ? Looper.getMainLooper() : looper;
    }

    public static Executor getExecutor() {
        if (executor == null) {
            synchronized (lock) {
                if (executor == null) {
                    // One core and one maximum thread run tasks one at a time in submission order,
                    // queuing up to 2048 waiting tasks.
                    executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<Runnable>(2048),
                            new ThreadFactory() {
                                @Override
                                public Thread newThread(final Runnable r) {
                                    return new Thread(r, "SignalAync");

                                }
                            },
                            new ThreadPoolExecutor.DiscardOldestPolicy());
                }
            }
        }

        return executor;
    }
}
