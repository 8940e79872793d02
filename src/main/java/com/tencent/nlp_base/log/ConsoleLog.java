/*
 * Thin logcat wrappers. Info, debug and warn print only while LogFacade reports logging enabled.
 * Every method skips empty messages and replaces an empty tag with TxConsoleLog.
 */
package com.tencent.nlp_base.log;

import android.text.TextUtils;
import android.util.Log;

public final class ConsoleLog {

  public static void info(String tag, String msg) {
    if (!LogFacade.isEnabled()) {
      return;
    }

    if (TextUtils.isEmpty(msg)) {
      return;
    }

    Log.i((TextUtils.isEmpty(tag) ? "TxConsoleLog" : tag),
        msg);
  }

  public static void debug(String tag, String msg) {
    if (!LogFacade.isEnabled()) {
      return;
    }

    if (TextUtils.isEmpty(msg)) {
      return;
    }

    Log.d((TextUtils.isEmpty(tag) ? "TxConsoleLog" : tag),
        msg);
  }

  public static void warn(String tag, String msg) {
    if (!LogFacade.isEnabled()) {
      return;
    }

    if (TextUtils.isEmpty(msg)) {
      return;
    }

    Log.w((TextUtils.isEmpty(tag) ? "TxConsoleLog" : tag),
        msg);
  }

  /**
   * Unlike the other levels, errors print regardless of LogFacade.isEnabled.
   */
  public static void error(String tag, String msg) {
    if (TextUtils.isEmpty(msg)) {
      return;
    }

    Log.e((TextUtils.isEmpty(tag) ? "TxConsoleLog" : tag),
        msg);
  }
}
