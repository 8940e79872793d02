/*
 * Static wrappers over android.util.Log. When LocationSdk.logDebug is on, every message gets a
 * "<thread name>" prefix. When it is off, debug calls write nothing, while the other levels still
 * log the bare message. logLong splits long text into chunks of 1000 characters.
 */
package com.xiaomi.location.common.log;

import android.util.Log;

import com.xiaomi.location.common.LocationSdk;

/**
 * Logger for use in NLP.
 * When debug logging is on, messages are prefixed with the current thread name.
 */
public final class Logger {

  public static void debug(String tag, String msg) {
    // Debug output is dropped entirely unless the flag is on.
    if (LocationSdk.logDebug) {
      // E.g. on thread "main", "start" logs as "<main>start".
      Log.d(tag, String.format("<%s>%s", Thread.currentThread().getName(), msg));
    }
  }

  public static void debug(String tag, String msg, Exception e) {
    if (LocationSdk.logDebug) {
      Log.d(tag, String.format("<%s>%s", Thread.currentThread().getName(), msg), e);
    }
  }

  public static void error(String tag, String msg) {
    if (LocationSdk.logDebug) {
      Log.e(tag, String.format("<%s>%s", Thread.currentThread().getName(), msg));
    } else {
      Log.e(tag, msg);
    }
  }

  public static void error(String tag, String msg, Exception e) {
    if (LocationSdk.logDebug) {
      Log.e(tag, String.format("<%s>%s", Thread.currentThread().getName(), msg), e);
    } else {
      Log.e(tag, msg, e);
    }
  }

  public static void warn(String tag, String msg) {
    if (LocationSdk.logDebug) {
      Log.w(tag, String.format("<%s>%s", Thread.currentThread().getName(), msg));
    } else {
      Log.w(tag, msg);
    }
  }

  public static void info(String tag, String msg) {
    if (LocationSdk.logDebug) {
      Log.i(tag, String.format("<%s>%s", Thread.currentThread().getName(), msg));
    } else {
      Log.i(tag, msg);
    }
  }

  public static void verbose(String tag, String msg) {
    if (LocationSdk.logDebug) {
      Log.v(tag, String.format("<%s>%s", Thread.currentThread().getName(), msg));
    } else {
      Log.w(tag, msg);
    }
  }

  /**
   * Takes the message first and the tag second, and repeats the tag in front of each chunk. A
   * 2500-character message logs characters 0–999, then recurses on the remaining 1500, which logs
   * the next 1000 and then the final 500.
   */
  public static void logLong(String msg, String tag) {
    if (msg.length() > 1000) {
      Log.d(tag, tag + msg.substring(0, 1000));
      // Recursion goes on only while more than 1000 characters remain after this chunk; otherwise
      // the rest is logged in one call.
      if (msg.length() - 1000 > 1000) {
        logLong(msg.substring(1000, msg.length()), tag);
      } else {
        Log.d(tag, tag + msg.substring(1000, msg.length()));
      }
    } else {
      Log.d(tag, tag + msg);
    }
  }

}
