/*
 * Concrete logger whose file logging follows AppContext.isFileLogEnabled, read on every isEnabled
 * call, including the one during construction.
 */
package com.tencent.nlp_base.log;

import com.tencent.nlp_base.AppContext;

public final class DefaultLogger extends BaseLogger {

  public DefaultLogger(String loggingDirPath, String loggingDirPathTemp) {
    super(loggingDirPath, loggingDirPathTemp);
  }

  private boolean      initialized       = false;

  @Override
  public final boolean isEnabled() {
    return AppContext.isFileLogEnabled();
  }
}
