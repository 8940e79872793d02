/*
 * A restartable one-shot delay posted to a Handler on the given looper, so the task always runs on
 * that looper's thread, and every arm first drops any pending run.
 */
package com.xiaomi.location.common.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task once on the given looper when a delay has passed, unless cancelled first.
 * start() arms it with the last delay given to schedule(), 30 s at first.
 */
public class TimeoutTimer {
    private static final long DEFAULT_DELAY_MS = 30000;
    private final Handler handler;
    private final Runnable task;
    private long delayMs = DEFAULT_DELAY_MS;

    public TimeoutTimer(Looper looper, Runnable task) {
        this.handler = new Handler(looper);
        this.task = task;
    }

    public void schedule(long delayMs) {
        this.delayMs = delayMs;
        start();
    }

    public void start() {
        // Removing first means a pending task is replaced, not doubled: with a 30 s delay, start
        // at 0 s and again at 10 s runs the task once, at 40 s.
        cancel();
        handler.postDelayed(task, delayMs);
    }

    public void cancel() {
        handler.removeCallbacks(task);
    }

    public void stop() {
        cancel();
    }

    /**
     * Cancels and goes back to the first delay.
     */
    public void reset() {
        cancel();
        delayMs = DEFAULT_DELAY_MS;
    }
}
