/*
 * Keeps the most recent maxEntries log lines in memory, each stamped with month, day and time, and
 * prints them oldest first on dump. Both methods are synchronized, so appends and dumps from
 * different threads don't interleave.
 */
package com.xiaomi.location.common.log;

import android.util.Log;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A fixed size line-limited logger
 */
public class LocalLog {

  private LinkedList<String> entries;
  private int maxEntries;

  public LocalLog(int maxEntries) {
    entries = new LinkedList<>();
    this.maxEntries = maxEntries;
  }

  /**
   * Append a simple log line with no data
   *
   * @param msg Line that will be appended
   */
  public synchronized void append3(long systemTime, String msg) {
    // A limit of zero or below stores nothing.
    if (maxEntries > 0) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(systemTime);
      // Formats the caller's epoch millis in local time, like 03-07 14:05:09.123.
      String logLine = String.format("%tm-%td %tH:%tM:%tS.%tL",
          calendar, calendar, calendar, calendar, calendar, calendar);
      logLine += "";
      logLine += " - ";
      logLine += msg;

      entries.add(logLine);
      // Trims from the head so the oldest line goes first; with a limit of 2, adding a third line
      // drops the first.
      while (entries.size() > maxEntries) {
        entries.remove();
      }
    }
  }

  /**
   * Output log with print writers.
   *
   * @param fd The FileDescriptor of the output file
   * @param pw The output write stream
   * @param args not in use.
   */
  public synchronized void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
    Iterator<String> itr = entries.listIterator(0);
    try {
      while (itr.hasNext()) {
        pw.println(itr.next());
      }
    } catch (Exception e) {
      Log.e("LocalLog", "error metok locallog", e);
    }
  }
}
