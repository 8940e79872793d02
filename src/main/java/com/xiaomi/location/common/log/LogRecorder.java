/*
 * Stores timestamped log lines in a bounded in-memory list and forwards each one to an
 * AsyncLogger. A line holding the =MI NLP EN= marker is sent in changed form: the text around the
 * marker is joined, encrypted to Base64 and put after the marker. The stored copy stays in plain
 * text. record is synchronized, so lines are added, sent and trimmed in call order.
 */
package com.xiaomi.location.common.log;

import java.util.Calendar;
import java.util.LinkedList;

/**
 * Record Log Msg into a fixed size Writer.
 */
public class LogRecorder {

  private String tag;
  private LinkedList<String> entries;
  private int maxEntries;
  private AsyncLogger writer;

  /**
   * Records a timestamped line and forwards it, encrypted where marked, to the writer.
   */
  public synchronized void record(String tag, String msg) {
    Logger.debug(this.tag, "log type" + tag + " , msg " + msg);
    // The caller's tag is a marker prefix, such as those BugReportLogger picks, and goes in front
    // of the message.
    msg = tag + msg;
    if (maxEntries > 0) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(System.currentTimeMillis());
      String logLine = "";
      logLine += String.format("%tm-%td %tH:%tM:%tS.%tL",
          calendar, calendar, calendar, calendar, calendar, calendar);

      logLine += " - ";
      logLine += msg;
      entries.add(logLine);
      // The writer gets the encrypted form while the entries list keeps the plain line.
      writer.log(this.tag, encryptLog(logLine));

      while (entries.size() > maxEntries) {
        entries.remove();
      }
    }
  }

  private String encryptLog(String logLine) {
    try {
      Logger.debug(tag, "encodingLogs");
      if (containsKeyword(logLine, "=MI NLP EN=")) {
        // E.g. "03-07 14:05:09.123 - =MI NLP EN=fix" splits into head "03-07 14:05:09.123 - " and
        // content "fix"; both are encrypted together and the result becomes "=MI NLP EN=" plus the
        // Base64 text.
        String head = prefixBefore(logLine, "=MI NLP EN=");

        String encryptContent = substringAfter(logLine, "=MI NLP EN=");

        String tail = "=MI NLP EN=" + AesUtil
            .encryptToBase64(head + encryptContent);
        logLine = tail;
      }
    } catch (Exception e) {
      logLine = "";
      Logger.error(tag, "Error encountered on encrypt the log.", e);
    }
    return logLine;
  }

  private boolean containsKeyword(String str, String keyWord) {
    if (str.contains(keyWord)) {
      return true;
    } else {
      return false;
    }
  }

  private String substringAfter(String str, String keyWord) {
    int posiAfterKW = str.indexOf(keyWord) + keyWord.length();
    return str.substring(posiAfterKW);
  }

  private String prefixBefore(String str, String keyWord) {
    String ret = "";
    int posiBeforeKW = str.indexOf(keyWord);
    // Without the marker the head becomes a fixed placeholder text; encryptLog calls this only
    // after checking the marker is present.
    if (posiBeforeKW == -1) {
      Logger.error(tag, "no keyWord " + keyWord + " here\n");
      ret = "get time error ";
    } else {
      ret = str.substring(0, posiBeforeKW);
    }
    return ret;
  }
}
