/*
 * Starts an upload on a background executor only when no other task is current, driven by events
 * on a job's handler: 101 tries an upload and 102 is the current upload's timeout. 103, 104 and
 * 107 carry its success, failure and deferral, and 105 and 106 run onStart and release. tryUpload
 * passes a chain of UploadBusiness checks, polls data and submits an UploadTask, which reports
 * back through handleResult. Failures and timeouts count toward getRetryCount, which caps
 * scheduleRetry until uploadAfter or resume resets the count. start must come first.
 */
package com.amap.location.k.upload;

import com.amap.location.support.AppHub;
import com.amap.location.support.task.EventCallback;
import com.amap.location.support.task.Job;
import com.amap.location.support.task.TaskExecutor;
import com.amap.location.support.log.Logger;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class UploadController {

    /**
     * 0 before start, 1 running, 2 stopped, so start and stop each take effect once.
     */
    private int state = 0;
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private UploadBusiness business;
    private TaskExecutor handle;

    private Executor executor;
    private int executorOwned = 0;// 0 无效 1 外部 2 内部 的线程池

    /**
     * The current upload, or null. Result events are matched to it by identity, so replies from a
     * task that has been replaced are ignored.
     */
    private UploadTask task;

    // 上传 发出指令次数
    private int uploadCount;
    /**
     * Set after each non-null pollData; tryUpload holds back a reduced upload only while less than
     * getTimeout has passed since this time.
     */
    private long lastUploadTime;

    public void start(UploadBusiness business, Job job) {
        if (business == null || job == null) {
            throw new RuntimeException("params not be null!");
        }

        try {
            lock.writeLock().lock();

            if (state != 0) {
                return;
            }

            this.business = business;

            handle = AppHub.getHandlerManager().createHandler(job, new EventCallback() {

                @Override
                public void onEvent(int event, int arg1, int arg2, Object obj) {
                    try {
                        onMessage(event, arg1, arg2, obj);
                    } catch (Exception e) {
                        // A failing handler call still queues the next attempt.
                        scheduleRetry();
                    }
                }
            });

            if (AppHub.getHandlerManager().getCurrentData() == job.getData()) {
                this.business.onStart();
            } else {
                handle.hasFlag(105);
            }

            state = 1;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void stop() {
        try {
            lock.writeLock().lock();
            if (state != 1) {
                return;
            }
            state = 2;

            handle.attach(null);
            if (AppHub.getHandlerManager().getCurrentData() != handle.getCurrentJob().getData()) {
                handle.hasFlag(106);
            } else {
                release();
            }
            handle = null;
        } finally {
            lock.writeLock().unlock();
        }
    }

    private boolean paused;

    /**
     * While paused, tryUpload returns without scheduling anything, so attempts stop until resume
     * clears the flag.
     */
    public void pause() {
        paused = true;
        try {
            lock.readLock().lock();
            if (handle != null) {
                handle.setState(101);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    public void resume() {
        paused = false;
        uploadAfter(20);
    }


    /**
     * arg1 1 makes onMessage reset uploadCount before trying, whereas scheduleRetry posts arg1 0
     * and keeps the count; resume calls this with a 20 ms delay.
     */
    public void uploadAfter(long delay) {
        try {
            lock.readLock().lock();
            if (handle != null) {
                handle.setState(101);
                handle.tryAcquireWithTimeout(101, 1, 0, null, delay);
            }
        } finally {
            lock.readLock().unlock();
        }
    }


    private boolean onMessage(int event, int arg1, int arg2, Object obj) {
        switch (event) {
            case 101:
                if (arg1 == 1) {
                    uploadCount = 0;
                }
                tryUpload();
                break;
            // Timeout: the task is marked cancelled so its later result is dropped, and the
            // attempt counts as a failure with onCommand(-1).
            case 102:
                business.sendMessage(task.generation, task.data);
                task.onStart();
                task = null;
                uploadCount++;
                business.onCommand(-1);
                scheduleRetry();
                break;
            // Success tries the next upload at once, without the retry delay; uploadCount is not
            // reset here.
            case 103: {
                UploadTask finished = (UploadTask) obj;
                if (obj != task) {
                    break;
                }

                task = null;
                try {
                    lock.readLock().lock();
                    if (handle != null) {
                        handle.setState(102);
                    }
                } finally {
                    lock.readLock().unlock();
                }
                business.sendMessage(finished.generation, finished.data);// 1 -- 成功
                business.onRejected(finished.data);// 1 -- 成功
                business.onCommand(1);
                tryUpload();
                break;
            }
            // Failure, including DEFER, whose code is 0, counts toward the retry cap and waits for
            // the retry delay.
            case 104: {
                if (obj != task) {
                    break;
                }
                business.sendMessage(task.generation, task.data);// 0 --
                // 失败
                task = null;
                try {
                    lock.readLock().lock();
                    if (handle != null) {
                        handle.setState(102);
                    }
                } finally {
                    lock.readLock().unlock();
                }
                uploadCount++;
                business.onCommand(0);
                scheduleRetry();
                break;
            }
            case 105:
                business.onStart();
                break;
            case 106:
                release();
                break;
            case 107:

                Logger.v("UploadController", "collection upload limit：" + arg1 + "," + arg2);
                // Deferred result: the current task is cleared, and uploadAfter is called when
                // arg1 carries the deferred code.
                if (obj != task) {
                    break;
                }

                task = null;
                try {
                    lock.readLock().lock();
                    if (handle != null) {
                        handle.setState(102);
                    }
                } finally {
                    lock.readLock().unlock();
                }

                // arg1 is always -1 here, since handleResult posts 107 only for that code; a 5000
                // ms delay becomes uploadAfter(6000), which also resets uploadCount.
                int delay = arg2 + 1000;
                if (arg1 < 0) {
                    uploadAfter(delay);
                }

                break;
        }

        return true;
    }

    /**
     * Cancels the current task so it cannot report, and shuts down the executor only if it was
     * built here.
     */
    private void release() {
        business.onPause();
        if (task != null) {
            task.onStart();
        }
        if (executorOwned == 2) {
            ((ExecutorService) executor).shutdown();
        }
        executor = null;
        business = null;
        task = null;
    }

    /**
     * Every failed check except the current-task and paused ones reschedules through
     * scheduleRetry. The network type read here becomes the task's generation; if it has changed
     * by the time pollData returns, onFinish is called instead of uploading.
     */
    private void tryUpload() {
        if (task != null) {
            return;
        }

        if (paused) {
            return;
        }

        if (business.hasData()) {
            scheduleRetry();
            return;
        }

        if (business.isNetworkReady()) {
            if (!AppHub.getEnvironment().getConnectivity().isAvailable()) {
                scheduleRetry();
                return;
            }
        }

        int priority = AppHub.getEnvironment().getNetwork().getType();
        if (priority == 0) {
            scheduleRetry();
            return;
        }

        if (!business.isBusy(priority)) {
            scheduleRetry();
            return;
        }

        long limit = business.getLimitFor(priority);
        if (limit <= 0) {
            scheduleRetry();
            return;
        }

        long hasSpace = business.getUploadLimit();
        if (hasSpace <= 0) {
            scheduleRetry();
            return;
        }

        // Example: getLimitFor 500, getDelayFor 800 and getUploadLimit 300 give len 500; because
        // 300 < 500, the attempt waits until getTimeout has passed since lastUploadTime and then
        // polls 500 anyway.
        long len = Math.min(business.getDelayFor(priority), limit);
        if (hasSpace < len && AppHub.getClock().now() - lastUploadTime < business.getTimeout()) {
            scheduleRetry();
            return;
        }

        Object data = business.pollData(len);
        if (data == null) {
            scheduleRetry();
            return;
        }

        lastUploadTime = AppHub.getClock().now();

        if (priority != AppHub.getEnvironment().getNetwork().getType()) {
            business.onFinish();
            scheduleRetry();
            return;
        }

        // The 102 timeout is armed getPriority() ms ahead; Throwables from building or submitting
        // the task are swallowed.
        try {
            lock.readLock().lock();
            if (handle != null) {
                task = new UploadTask(this, business, data, priority);
                obtainExecutor().execute(task);
                // 上传超时监控
                handle.scheduleAt(102, business.getPriority());
            }
        } catch (Throwable t) {

        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Uses the executor from getExecutor when one is given (owned 1), otherwise a single-thread
     * pool with a 1024-slot queue (owned 2); the choice is made once and kept until release.
     */
    private Executor obtainExecutor() {
        if (executor != null) {
            return executor;
        }

        Executor external = business.getExecutor();
        if (external != null) {
            executorOwned = 1;
            executor = external;
            return executor;
        }

        executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(1024), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, "UploadController");
            }
        });

        executorOwned = 2;
        return executor;
    }

    private void scheduleRetry() {
        try {
            lock.readLock().lock();
            if (handle == null) {
                return;
            }

            // Example: with getRetryCount 3, no 101 is posted after three failures or timeouts
            // until uploadAfter resets the count; 0 or less means no cap. Nothing is posted when
            // isDone(101) is true; otherwise the wait is getTimeout plus getInterval.
            if (business.getRetryCount() > 0 && uploadCount >= business.getRetryCount()) {
                return;
            }

            if (handle.isDone(101)) {
                return;
            }

            handle.tryAcquireWithTimeout(101, 0, 0, null, business.getTimeout() + business.getInterval());
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Called from the executor thread, it only posts events, so task and uploadCount change on the
     * handler side. A null result or any other code posts nothing and leaves the task to its
     * timeout.
     */
    private void handleResult(UploadTask task, UploadResult result) {
        try {
            lock.readLock().lock();
            if (handle == null) {
                return;
            }

            if (result != null) {
                if (result.code == 1) {
                    handle.putValue(103, task);
                } else if (result.code == 0) {
                    handle.putValue(104, task);
                } else if (result.code == -1) {
                    int delay = (int) result.delayMillis;
                    // Delays above one hour are capped: 7200000 becomes 3600000.
                    if (result.delayMillis > 3600000) {
                        delay = 3600000;
                    }
                    handle.tryAcquireWith(107, result.code, delay, task);
                }
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Supplies the checks, limits and delays that tryUpload reads, plus the upload itself and the
     * callback hooks.
     */
    public interface UploadBusiness {

        void onStart();

        void onPause();

        boolean isBusy(int generation);

        boolean hasData();

        Object pollData(long maxSize);

        UploadResult doUpload(Object data);

        void onFinish();

        void onRejected(Object data);

        void onCommand(int what);

        void sendMessage(int generation, Object data);

        long getInterval();

        long getUploadLimit();

        long getLimitFor(int generation);

        long getDelayFor(int generation);

        long getTimeout();

        int getRetryCount();

        int getPriority();

        boolean isNetworkReady();

        Executor getExecutor();
    }

    /**
     * Holds only weak references, so a queued task keeps neither the controller nor the business
     * alive; generation is the network type when the task was created.
     */
    static class UploadTask implements Runnable {

        final int generation;

        volatile boolean cancelled;
        WeakReference<UploadController> controller;
        WeakReference<UploadBusiness> business;
        Object data;

        UploadTask(UploadController handle, UploadBusiness business, Object data, int generation) {
            this.controller = new WeakReference<UploadController>(handle);
            this.business = new WeakReference<UploadBusiness>(business);
            this.data = data;
            this.generation = generation;
        }

        /**
         * Only sets cancelled; timeout and release call it so that run either skips the upload or
         * drops its result.
         */
        public void onStart() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }

            UploadController controller = this.controller.get();
            UploadBusiness business = this.business.get();

            // If either referent has been collected, run ends without reporting.
            if (controller != null && business != null) {
                int priority = AppHub.getEnvironment().getNetwork().getType();
                // A network type value lower than the one at creation skips the upload and reports
                // DEFER, which takes the failure path.
                if (priority < generation) {
                    controller.handleResult(this, UploadResult.DEFER);
                    return;
                }
                // An exception from doUpload is logged and leaves DEFER as the result.
                UploadResult result = UploadResult.DEFER;
                try {
                    result = business.doUpload(data);
                } catch (Throwable t) {
                    Logger.d("UploadController", t);
                }
                // A task cancelled while doUpload ran reports nothing.
                if (cancelled) {
                    return;
                }
                controller.handleResult(this, result);
            }
        }
    }

}
