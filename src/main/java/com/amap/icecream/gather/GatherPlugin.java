/*
 * Runs a subclass's collection work for a bounded lifetime. start() spawns a thread whose listener
 * creates an executor, stores it in locator, calls onStart() and schedules a stop six hours later.
 * stop() marks the listener stopped, detaches locator under the write lock and submits onStop()
 * plus a job reset to the old executor, so teardown runs where the work ran. The synchronized
 * start and stop and the running flag mean one listener and thread per run.
 */
package com.amap.icecream.gather;

import com.amap.icecream.gather.util.GatherConfig;
import com.amap.location.support.AppHub;
import com.amap.location.support.log.Logger;
import com.amap.location.support.task.Job;
import com.amap.location.support.task.Startable;
import com.amap.location.support.task.TaskExecutor;
import com.amap.location.support.task.TaskListener;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class GatherPlugin {

    /**
     * Replaced on each start, so a listener from an earlier run keeps its own stopped flag.
     */
    private LocationCallbackListener listener;
    /**
     * Written only while the write lock is held; it is null before the listener's job arrives and
     * after stop().
     */
    public TaskExecutor locator = null;
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private Startable timer = null;
    private volatile boolean running = false;

    /**
     * 启动采集插件
     */
    protected synchronized void start() {
        Logger.error(GatherConfig.getGatherName(), "插件开始运行");

        if (!running) {
            listener = new LocationCallbackListener();
            listener.stopped = false;
            // The listener, not this method, creates the executor and calls onStart().
            timer = AppHub.getThreadProvider().newThread("AbstractManager", 10, listener);
            timer.start();
            running = true;
        }
    }

    /**
     * 停止采集插件
     */
    protected synchronized void stop() {
        Logger.error(GatherConfig.getGatherName(), "插件停止运行");
        if (running) {
            if (listener != null) {
                listener.stopped = true;
            }

            // Swapping locator out under the write lock keeps onJob from publishing a new executor
            // halfway through; the local copy lets teardown continue after the lock is released.
            lock.writeLock().lock();
            final TaskExecutor executor = locator;
            locator = null;
            lock.writeLock().unlock();

            if (executor != null) {
                executor.attach(null);
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        onStop();
                        // The job is reset only after onStop(), so subclass cleanup still runs
                        // inside the job.
                        Job job = executor.getCurrentJob();
                        if (job != null) {
                            job.reset();
                        }
                    }
                });
            }

            // Cleared even when no executor was ever created, so the next start() spawns a fresh
            // thread.
            running = false;
        }
    }

    /**
     * 启动前置操作
     */
    protected abstract void onStart();

    /**
     * 停止时的收尾操作
     */
    protected abstract void onStop();


    private final class LocationCallbackListener implements TaskListener {

        private volatile boolean stopped;

        @Override
        public void onJob(Job job) {
            lock.writeLock().lock();
            try {
                // A stop that landed before the job arrived resets the job and leaves locator
                // null, so onStart() never runs for that run.
                if (stopped) {
                    if (job != null) {
                        job.reset();
                    }
                    return;
                }
                TaskExecutor localExecutor = AppHub.getThreadProvider().createHandler(job, null);

                locator = localExecutor;

                //插件自定义逻辑，启动插件操作
                onStart();

                // The same thread already holds the write lock, and ReentrantReadWriteLock lets it
                // also take the read lock.
                lock.readLock().lock();

                // onStart() may have run while stop() was blocked, so locator is checked again;
                // 21600000 ms is six hours.
                if (locator != null) {
                    // 6小时后结束本次生命周期
                    locator.submitDelayed(stopTask, 21600000L);
                }

                lock.readLock().unlock();
            } finally {
                lock.writeLock().unlock();
            }
        }
    }


    /**
     * One instance is shared across runs; when run on the executor, it ends the current run
     * through stop().
     */
    private Runnable stopTask = new Runnable() {

        @Override
        public void run() {
            Logger.error(GatherConfig.getGatherName(), "插件本次生命周期已到");

            stop();
        }
    };
}
