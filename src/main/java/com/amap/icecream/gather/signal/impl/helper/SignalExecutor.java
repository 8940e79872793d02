/*
 * Supplies threading helpers for signal work: a Looper taken from a Job's data, with a fallback to
 * the main looper, and one lazily built single-thread executor shared by all callers.
 */
package com.amap.icecream.gather.signal.impl.helper;

import android.os.Looper;

import com.amap.location.support.task.Job;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SignalExecutor {

    public static Looper getLooper(Job job) {
        // Returns the job's data only when it is a Looper; a null job or other data gives null,
        // which orMainLooper turns into the main looper.
        if (job != null && job.getData() instanceof Looper) {
            return (Looper)job.getData();
        }
        return null;
    }

    public static Looper orMainLooper(Looper looper) {
        return looper == null ? Looper.getMainLooper() : looper;
    }


    /**
     * Volatile so that the double-checked read outside the lock sees a fully built executor.
     */
    private static volatile Executor executor;
    private static Object lock = new Object();
    public static Executor getExecutor() {
        if (executor == null) {
            synchronized(lock) {
                if (executor == null) {
                    // One worker thread with a queue of 0x800 (2048) tasks; when the queue is
                    // full, DiscardOldestPolicy drops the oldest waiting task to admit the new
                    // one, so submission never throws RejectedExecutionException.
                    executor = new ThreadPoolExecutor(1, 1, 0,
                            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(0x800), new ThreadFactory() {

                        @Override
                        public Thread newThread(Runnable runnable) {
                            return new Thread(runnable, "SignalAync");
                        }
                    }, new ThreadPoolExecutor.DiscardOldestPolicy());
                }
            }
        }

        return executor;
    }
}
