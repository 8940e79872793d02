/*
 * Job wrapping a Looper: reset quits the looper and sets a flag, and isValid reports that flag, so
 * it turns true once the looper is quit.
 */
package com.amap.location.thread;

import android.os.Looper;

import com.amap.location.support.task.Job;

public class MessageLooper implements Job {

    public Looper looper;
    private volatile boolean isQuit;

    public MessageLooper(Looper looper) {
        this.looper = looper;
    }

    public Looper getLooper() {
        return looper;
    }

    @Override
    public void reset() {
        if (looper != null) {
            isQuit = true;
            looper.quit();
        }
    }

    @Override
    public Object getData() {
        return looper;
    }

    @Override
    public boolean isValid() {
        return isQuit;
    }
}
