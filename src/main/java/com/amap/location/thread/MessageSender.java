/*
 * TaskExecutor that turns calls into Handler messages and runnables on the target Job's looper,
 * passing each message's what, arg1, arg2 and obj to the EventCallback. Each send, post and remove
 * acts only while the target is non-null and its isValid returns false, which for a MessageLooper
 * lasts until reset quits it; otherwise sends return false and removals do nothing.
 */
package com.amap.location.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.location.support.task.EventCallback;
import com.amap.location.support.task.Job;
import com.amap.location.support.task.TaskExecutor;

public class MessageSender implements TaskExecutor {

    private Job target;
    private Handler handler;

    public MessageSender(Job target, final EventCallback callback) {
        this.target = target;
        Looper targetLooper = null;

        // Only a MessageLooper supplies a looper; any other Job, or a MessageLooper holding null,
        // ends up on the main looper.
        if (target instanceof MessageLooper) {
            targetLooper = ((MessageLooper) target).getLooper();
        }

        //未能从target取得looper时,使用主线程looper
        if (targetLooper == null) {
            targetLooper = Looper.getMainLooper();
        }

        // Messages are handled on the looper's thread; with a null callback they are consumed
        // silently.
        handler = new Handler(targetLooper) {

            @Override
            public void handleMessage(Message msg) {
                if (callback != null) {
                    callback.onEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
                }
            }
        };
    }

    @Override
    public boolean tryAcquireWith(int what, int arg1, int arg2, Object obj) {
        // Message.obtain takes from the shared pool; sendMessage returns false if the looper has
        // already quit.
        if (target != null && !target.isValid()) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            return handler.sendMessage(msg);
        }
        return false;
    }

    @Override
    public boolean tryAcquire(int what, int arg1, int arg2) {
        if (target != null && !target.isValid()) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            return handler.sendMessage(msg);
        }
        return false;
    }

    @Override
    public boolean scheduleAt(int what, long millis) {
        if (target != null && !target.isValid()) {
            Message msg = Message.obtain();
            msg.what = what;
            // The delay is measured in uptime, so time spent in deep sleep does not count toward
            // it.
            return handler.sendMessageDelayed(msg, millis);
        }
        return false;
    }

    @Override
    public boolean tryAcquireWithTimeout(int what, int arg1, int arg2,
                                         Object obj, long millis) {
        if (target != null && !target.isValid()) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            return handler.sendMessageDelayed(msg, millis);
        }
        return false;
    }

    @Override
    public boolean putValue(int what, Object obj) {
        if (target != null && !target.isValid()) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = obj;
            return handler.sendMessage(msg);
        }
        return false;
    }

    @Override
    public boolean hasFlag(int what) {
        if (target != null && !target.isValid()) {
            Message msg = Message.obtain();
            msg.what = what;
            return handler.sendMessage(msg);
        }
        return false;
    }

    @Override
    public Job getCurrentJob() {
        return target;
    }

    @Override
    public boolean isDone(int taskId) {
        return handler.hasMessages(taskId);
    }

    @Override
    public Object getResult() {
        return handler;
    }

    @Override
    public boolean submit(Runnable runnable) {
        if (target != null && !target.isValid()) {
            return handler.post(runnable);
        }
        return false;
    }

    @Override
    public boolean submitDelayed(Runnable runnable, long delay) {
        if (target != null && !target.isValid()) {
            return handler.postDelayed(runnable, delay);
        }
        return false;
    }

    @Override
    public void setState(int flag) {
        if (target != null && !target.isValid()) {
            // Removes pending messages whose what equals flag, both immediate and delayed.
            handler.removeMessages(flag);
        }
    }

    @Override
    public void attach(Object obj) {
        if (target != null && !target.isValid()) {
            // A null token clears every pending message and runnable on this handler; a non-null
            // token removes only those whose obj is that token.
            handler.removeCallbacksAndMessages(obj);
        }
    }

    @Override
    public void remove(Runnable runnable) {
        if (target != null && !target.isValid()) {
            // Removes only pending posts of this exact Runnable instance; one already running is
            // unaffected.
            handler.removeCallbacks(runnable);
        }
    }

}
