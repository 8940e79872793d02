/*
 * Routes bug-report lines to one of two LogRecorder instances by log type and puts a marker in
 * front of each. Types 3 and 4 go to the secondary recorder and all others to the primary. Types 2
 * and 4 get the marker that LogRecorder encrypts after. A null recorder means the line is dropped.
 */
package com.xiaomi.location.common.log;

/**
 * A Logger for Bugreport Use.
 */
public class BugReportLogger {

  private static String TAG = "f";

  private static BugReportLogger instance;

  private static AsyncLogger asyncLogger;
  private String randomTag = "=MI NLP Random=";
  private String tag = null;

  private LogRecorder primaryLog = null;
  private LogRecorder secondaryLog = null;

  private BugReportLogger() {
    Logger.debug(TAG, "Create");
  }

  public static BugReportLogger getInstance() {
    if (instance == null) {
      synchronized (BugReportLogger.class) {
        instance = new BugReportLogger();
      }
    }
    return instance;
  }

  private LogRecorder selectLog(int logType) {
    switch (logType) {
      case 3:
      case 4:
        return secondaryLog;
      default:
        return primaryLog;
    }
  }

  /**
   * Write log.
   *
   * @param logType selects the recorder and the prefix.
   * @param log     the message to record.
   */
  public void log(int logType, String log) {
    Logger.debug(TAG, " addToBugreport " + log);
    // E.g. type 4 selects secondaryLog with the =MI NLP EN= prefix, so its text is encrypted; type
    // 1 selects primaryLog with =MI NLP=.
    LogRecorder logRec = selectLog(logType);
    if (logRec != null) {
      logRec.record(prefixFor(logType), log);
    }
  }

  private String prefixFor(int logType) {
    switch (logType) {
      case 2:
      case 4:
        return "=MI NLP EN=";
      default:
        return "=MI NLP=";
    }
  }
}
