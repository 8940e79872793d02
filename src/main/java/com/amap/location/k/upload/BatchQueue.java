/*
 * Collects sized items and hands them to a BatchBusiness as one list once their summed size
 * reaches getMaxSize or a getMaxInterval timer fires. Calls made off the job's thread are passed
 * to the handler as codes (1 append, 2 send, 3 close, 4 onStart), which dispatch maps back to the
 * private methods; calls made on that thread run those methods directly. The lock guards only
 * state and handle. start must come before add and flush, and both do nothing after stop.
 */
package com.amap.location.k.upload;

import com.amap.location.support.AppHub;
import com.amap.location.support.task.EventCallback;
import com.amap.location.support.task.Job;
import com.amap.location.support.task.TaskExecutor;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 批量队列，将多个 Item 批量上传
 */
public class BatchQueue<Item extends BatchQueue.Sized> {

    /**
     * 0 before start, 1 running, 2 stopped, so start and stop each take effect once.
     */
    private int state = 0;
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private BatchBusiness<Item> business;
    private TaskExecutor handle;
    private ArrayList<Item> items = new ArrayList<Item>();
    private long totalSize;

    private boolean flushScheduled;

    public void start(BatchBusiness<Item> business, Job job) {
        if (business == null || job == null) {
            throw new RuntimeException("business 和 looper 都不能为 null");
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
                        dispatch(event, arg1, arg2, obj);
                    } catch (Exception ignored) {
                    }
                }
            });

            // On the job's thread onStart runs at once; anywhere else it is deferred to dispatch
            // through code 4.
            if (AppHub.getHandlerManager().getCurrentData() == job.getData()) {
                this.business.onStart();
            } else {
                handle.hasFlag(4);
            }

            state = 1;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void stop() {
        lock.writeLock().lock();
        try {
            if (state != 1) {
                return;
            }
            state = 2;

            // Clearing handle makes later add and flush calls return early; the final close still
            // sends whatever is queued, either inline or through code 3.
            handle.attach(null);
            if (AppHub.getHandlerManager().getCurrentData() != handle.getCurrentJob().getData()) {
                handle.hasFlag(3);
            } else {
                close();
            }
            handle = null;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void add(Item item) {
        try {
            lock.readLock().lock();
            if (handle == null) {
                return;
            }

            if (AppHub.getHandlerManager().getCurrentData() != handle.getCurrentJob().getData()) {
                handle.putValue(1, item);
            } else {
                append(item);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    public void flush() {
        try {
            lock.readLock().lock();
            if (handle == null) {
                return;
            }

            if (AppHub.getHandlerManager().getCurrentData() != handle.getCurrentJob().getData()) {
                handle.setState(2);
                handle.hasFlag(2);
            } else {
                handle.setState(2);
                submitBatch();
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Returns true for every code and ignores unknown ones; any exception thrown here is swallowed
     * by the callback set up in start.
     */
    private boolean dispatch(int event, int arg1, int arg2, Object obj) {
        switch (event) {
            case 1:
                //noinspection unchecked
                append((Item) obj);
                break;
            case 2:
                submitBatch();
                break;
            case 3:
                close();
                break;
            case 4:
                business.onStart();
                break;
        }
        return true;
    }

    private void close() {
        submitBatch();
        business.onStop();
        business = null;
    }

    private void append(Item item) {
        items.add(item);
        // Example: with getMaxSize 100, items of size 40 and then 70 reach 110 on the second
        // append, so the batch is sent at once rather than on the timer.
        totalSize += item.getSize();
        if (totalSize >= business.getMaxSize()) {
            try {
                // ReentrantReadWriteLock read locks are re-entrant, so this also works when append
                // runs inside add, which already holds one.
                lock.readLock().lock();
                if (handle != null) {
                    handle.setState(2);
                }
            } finally {
                lock.readLock().unlock();
            }
            submitBatch();
        } else {
            requestFlush();
        }
    }

    /**
     * Items are discarded when shouldFlush rejects the total. sendBatch gets the live list, which
     * is cleared right after it returns, so a business that keeps items must copy them.
     */
    private void submitBatch() {
        flushScheduled = false;
        if (business.shouldFlush(totalSize)) {
            business.sendBatch(items);
        }
        items.clear();
        totalSize = 0;
    }

    /**
     * The flag keeps one code-2 timer per batch: only the first append after a send arms it,
     * getMaxInterval ahead, and submitBatch clears the flag again.
     */
    private void requestFlush() {
        if (flushScheduled) {
            return;
        }

        try {
            lock.readLock().lock();
            if (handle != null) {
                handle.scheduleAt(2, business.getMaxInterval());
            }
        } finally {
            lock.readLock().unlock();
        }

        flushScheduled = true;
    }

    public interface BatchBusiness<Item extends Sized> {

        void onStart();

        void onStop();

        void sendBatch(ArrayList<Item> items);

        long getMaxInterval();

        long getMaxSize();

        boolean shouldFlush(long size);
    }

    public interface Sized {

        long getSize();
    }

}
