/*
 * Hands log lines to a Handler as messages, so the caller does not wait on the write. While
 * enabled is false nothing is queued.
 */
package com.xiaomi.location.common.log;

import android.os.Handler;

/**
 * This log class is async:
 * messages are handed to a handler.
 */

public class AsyncLogger {
  private Handler handler;
  private boolean enabled;

  private static String TAG;

  /**
   * The core method.
   * put this object into 'handler'
   */
  public void log(String tag, String msg) {
    if (!enabled) {
      return;
    }
    LogMessage logMessage = new LogMessage(tag, msg);
    // Sends what code 0 with a LogMessage payload, handled later on the handler's own thread.
    handler.obtainMessage(0, logMessage).sendToTarget();
  }

  private static class LogMessage {
    String tag;
    String msg;

    LogMessage(String tag, String msg) {
      this.tag = tag;
      this.msg = msg;
    }
  }
}
