/*
 * Wraps Handler scheduling and removal so that callers holding a possibly null handler need no
 * check of their own. Once the null checks pass, each method delegates directly to the Handler.
 */
package com.tencent.wifi.base.android.util;

import android.os.Handler;
import android.os.Message;

/**
 * Null-safe Handler calls: with a null handler (or runnable) each call does nothing and the
 * post/send calls answer false.
 */
public final class HandlerUtils {

    private HandlerUtils() {
    }

    public static boolean post(Handler handler, Runnable r) {
        // A delay of 0 queues r behind messages that are already due, the same as Handler.post.
        return postDelayed(handler, r, 0L);
    }

    public static boolean postDelayed(Handler handler, Runnable r, long delayMillis) {
        // The handler itself returns false when its looper is quitting, so false does not always
        // mean a null argument.
        return handler != null && r != null && handler.postDelayed(r, delayMillis);
    }

    public static void removeCallbacks(Handler handler, Runnable r) {
        if (handler != null && r != null) {
            // Removes every pending post of this same Runnable instance; a newly created lambda
            // does not match it.
            handler.removeCallbacks(r);
        }
    }

    /** Drops every pending message and callback. */
    public static void removeAll(Handler handler) {
        if (handler != null) {
            // A null token matches every callback and message in removeCallbacksAndMessages.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public static void removeMessages(Handler handler, int what) {
        if (handler != null) {
            handler.removeMessages(what);
        }
    }

    public static boolean sendEmptyDelayed(Handler handler, int what, long delayMillis) {
        return handler != null && handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public static boolean sendMessage(Handler handler, Message msg, long delayMillis) {
        // The delay counts from now on the uptime clock, as in sendMessageDelayed.
        return handler != null && msg != null && handler.sendMessageDelayed(msg, delayMillis);
    }
}
