/*
 * Runs background work on one shared thread pool, and logs any exception that escapes a pooled
 * task with the thread's name. execute() decides per task whether it runs on the pool or inline on
 * the caller, based on the header SDK type and the stats thread mode.
 */
package com.amap.location.support.util;

import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.Logger;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池
 */
public class LocationExecutor {
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    private static final int maxPoolSize = 1 + cpuCount * 2;


    /**
     * Every thread gets the same name, "LocationThreadPool", and the logging handler below.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "LocationThreadPool");
            t.setUncaughtExceptionHandler(new ExceptionHandler());
            return t;
        }
    };

    public static final Executor executor = new ThreadPoolExecutor(
            1,
            maxPoolSize,
            3, TimeUnit.SECONDS,
            new LinkedBlockingDeque<Runnable>(),
            threadFactory);

    public static void execute(Runnable runnable) {
        int sdkTypeValue = HeaderConfig.getSdkType();
        // Only SDK type 8 combined with single-thread mode runs the task synchronously, so its
        // exceptions reach the caller instead of the handler below.
        if (sdkTypeValue == 8 && Stats.getThreadMode() == Stats.ThreadMode.SINGLE_THREAD) {
            runnable.run();
        } else {
            executor.execute(runnable);
        }
    }

    private static class ExceptionHandler implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            Logger.debugWithThrowable("locationThread",
                    thread.getName() + "线程发生异常", ex);
        }

    }
}
