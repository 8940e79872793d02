/*
 * Static entry point for logging. init builds a DefaultLogger and must run first; before that, log
 * calls are silently dropped, isEnabled reports false and flush throws. Each level method forwards
 * to BaseLogger.dispatch. error and errorWithThrowable pass code 161, so they still reach logcat
 * when file logging is off.
 */
package com.tencent.nlp_base.log;

import android.util.Log;

import com.tencent.hldw.HalleyAgent;

/**
 * NLP log external interface.
 */
public final class LogFacade {

  private static BaseLogger delegate;
  /**
   * Once set, forces isEnabled to true, overriding the delegate's AppContext check.
   */
  public static boolean     fileLogEnabled;

  /**
   * Calling again replaces both the delegate and BaseLogger's shared writer.
   */
  public static void init(String loggingDirPath, String loggingDirTempPath) {
    delegate = new DefaultLogger(loggingDirPath, loggingDirTempPath);
  }

  public static boolean isEnabled() {
    if (LogFacade.delegate == null) {
      return false;
    }

    if (fileLogEnabled) {
      return true;
    }

    return LogFacade.delegate.isEnabled();
  }

  public static void infoWithCode(String tag, String msg, int errorCode, boolean highPri) {
    dispatch(tag, Log.INFO, msg, errorCode, null, highPri);
  }

  public static void debug(String tag, String msg) {
    dispatch(tag, Log.DEBUG, msg, -1, null, false);
  }

  public static void warn(String tag, String msg, boolean highPri) {
    dispatch(tag, Log.WARN, msg, -1, null, highPri);
  }

  public static void error(String tag, String msg) {
    dispatch(tag, Log.ERROR, msg, 161, null, false);
  }

  public static void errorWithThrowable(String tag, String msg, Throwable throwable) {
    dispatch(tag, Log.ERROR, msg, 161, throwable, false);
  }

  /**
   * Posts the writer's release task; requires a prior init.
   */
  public static void flush() {
    if (delegate == null) {
      throw new IllegalStateException("TencentLog is not initialized!");
    }

    BaseLogger.flush();
  }

  private static void dispatch(String tag,
                               int level,
                               String msg,
                               int errorCode,
                               Throwable throwable,
                               boolean isQimei) {
    if (delegate == null) {
      return;
    }

    BaseLogger.dispatch(tag,
        level,
        msg,
        errorCode,
        throwable,
        isQimei);
  }

  /**
   * Also forwards the flag to HalleyAgent; a NoClassDefFoundError, raised when that class is
   * missing at runtime, is swallowed so changing the flag does not fail.
   */
  public static void setFileLogEnabled(boolean enabled) {
    fileLogEnabled = enabled;
    try {
      HalleyAgent.setFileLog(fileLogEnabled, false);
    } catch (NoClassDefFoundError e) {
    }
  }
}
