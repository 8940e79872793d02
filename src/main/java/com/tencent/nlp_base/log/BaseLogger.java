/*
 * Routes log calls either to the shared FileLogWriter or to logcat. The constructor picks the
 * logging directory and replaces the static writer, so the most recently built subclass instance
 * owns all file output. dispatch chooses between file and logcat output, and writeLog appends any
 * stack trace and hands the text to the writer. flush asks the writer's worker thread to shut
 * down. Until a constructor has run, the writer is null, and writeLog and flush throw
 * IllegalArgumentException.
 */
package com.tencent.nlp_base.log;

import android.util.Log;

import com.tencent.wifi.base.android.util.HandlerUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class BaseLogger {

  /**
   * Static, so every instance shares it, and each construction replaces it.
   */
  protected static FileLogWriter  writer;
  /**
   * The constructor sets this to 1, which makes writeLog use the fixed tag.
   */
  protected static int            logLevel;

  protected abstract boolean isEnabled();

  /**
   * The temp path is used only when working on the main directory throws; a false return from
   * mkdirs keeps the main path, and FileLogWriter then disables itself if the directory still
   * cannot be made. isEnabled is called from this constructor, so subclasses must answer it
   * without relying on their own instance fields, which are not yet set.
   */
  public BaseLogger(String loggingDirPath, String loggingDirPathTemp) {
    logLevel = 1;
    File loggingDir = new File(loggingDirPath);
    try {
      boolean enabled = isEnabled();

      if (enabled) {
        if (!loggingDir.exists()) {
          loggingDir.mkdirs();
        }
      }
    } catch (Exception e) {
      loggingDir = new File(loggingDirPathTemp);
      boolean enabled = isEnabled();
      if (enabled) {
        if (!loggingDir.exists()) {
          loggingDir.mkdirs();
        }
      }
    }

    writer = new FileLogWriter(loggingDir, isEnabled());
  }

  /**
   * Posts the writer's release task now and again after one second.
   */
  public static void flush() {
    if (writer == null) {
      throw new IllegalArgumentException("TencentLog is not initialized！");
    }

    if (!writer.isReady()) {
      return;
    }

    // The task runs on the worker thread after any messages already queued there; once it has run,
    // isReady is false, so the delayed copy does nothing if it still runs.
    HandlerUtils.post(writer.handler, writer.releaseTask);
    HandlerUtils.postDelayed(writer.handler, writer.releaseTask, 1000L);
  }

  protected static void dispatch(String tag,
                                 int level,
                                 String msg,
                                 int errorCode,
                                 Throwable throwable,
                                 boolean isQimei) {
    // code 161 falls back to logcat when file logging is off
    if (errorCode == 161) {
      if (LogFacade.isEnabled()) {
        writeLog(tag, level, msg, throwable, isQimei);
        return;
      }

      // With a null throwable the stack-trace part is empty, so the text becomes, for example,
      // "msg: ".
      String temp = msg + ": " + stackTraceToString(throwable);

      switch (level) {
        case Log.ERROR:
          Log.e("TencentNLP", temp);
          break;
        case Log.DEBUG:
          Log.d("TencentNLP", temp);
          break;
        case Log.INFO:
          Log.i("TencentNLP", temp);
          break;
        case Log.WARN:
          Log.w("TencentNLP", temp);
          break;
        default:
          Log.d("TencentNLP", temp);
          break;
      }
    } else {
      // Codes other than 161 are dropped entirely while logging is disabled.
      if (LogFacade.isEnabled()) {
        writeLog(tag, level, msg, throwable, isQimei);
      }
    }
  }

  private static String stackTraceToString(Throwable e) {
    StringBuffer sb = new StringBuffer();
    try {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);
      Throwable next = e.getCause();
      while (next != null) {
        next.printStackTrace(pw);
        next = next.getCause();
      }
      pw.close();
      sb.append(sw.toString());
    } catch (Throwable err) {
      // a null throwable yields an empty string
    }

    return sb.toString();
  }

  private static void writeLog(String tag, int level, String msg, Throwable throwable, boolean isQimei) {
    if (writer == null) {
      throw new IllegalArgumentException("TencentLog is not initialized！");
    }

    // Both branches pass the same text; the listed levels, including the constructor's value 1,
    // replace the caller's tag with TencentNLP.
    switch (logLevel) {
      case 13:
      case 1:
      case 2:
      case 4:
      case 0:
      case 5:
      case 6:
      case 16:
      case 15:
      case 14:
      case 7:
      case 8:
      case 9:
      case 11:
        writer.write("TencentNLP",
            level,
            msg + (throwable != null ? " exception: " + Log.getStackTraceString(throwable) : ""),
            isQimei,
            logLevel);
        break;
      default:
        writer.write(tag,
            level,
            msg + (throwable != null ? " exception: " + Log.getStackTraceString(throwable) : ""),
            isQimei,
            logLevel);
        break;
    }
  }
}
