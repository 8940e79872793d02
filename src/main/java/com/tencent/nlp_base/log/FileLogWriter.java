/*
 * Writes log lines into one directory on a background HandlerThread and echoes them to logcat.
 * write formats a line and posts it to LogWriteHandler. The handler compresses and scrambles each
 * line, then appends it as a length-prefixed record to the current file. Once that file exceeds
 * 400 KB, it is renamed to a timestamped .log file. BaseLogger.flush posts releaseTask, which
 * disables the writer and quits the worker thread; after that, write no longer queues file
 * records.
 */
package com.tencent.nlp_base.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.tencent.wifi.base.android.util.HandlerUtils;
import com.tencent.nlp_base.util.Codecs;
import com.tencent.nlp_base.util.Streams;
import com.tencent.nlp_base.util.ThreadUtils;
import com.tencent.nlp_base.util.TimeCorrector;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public final class FileLogWriter {

  /**
   * Shared with the handler and releaseTask; null when the writer was created disabled.
   */
  HandlerThread          workerThread;
  /**
   * Null when disabled, which keeps isReady false and makes write and releaseTask skip their file
   * work.
   */
  Handler                handler;
  final Runnable         releaseTask;
  boolean                enabled;
  final File             logDir;

  /**
   * Runs on the worker looper, so file appends and rotation happen on that single thread.
   */
  private final  class LogWriteHandler extends Handler {

    //file to log
    private File currentFile;

    LogWriteHandler(Looper looper) {
      super(looper);
      currentFile = createLogFile();
    }

    @Override
    public final void handleMessage(final Message msg) {
      super.handleMessage(msg);
      if (workerThread == null || !workerThread.isAlive()) {
        return;
      }

      // After an I/O failure currentFile is set to null, and this check drops every later message,
      // because the file is only recreated further down.
      if (currentFile == null) {
        return;
      }

      // A file renamed away by truncateLogFile no longer exists, so the next message starts a
      // fresh one.
      if (!currentFile.exists() || !"".equals(currentFile.getName())) {
        currentFile = createLogFile();
      }

      final byte[] enData;

      try {
        enData = shuffle(
            (Codecs.deflate(msg.obj.toString().getBytes(""))));
      } catch (IOException e) {
        currentFile = null;
        return;
      }

      BufferedOutputStream bos = null;
      try {
        // Opened in append mode and closed after each record, so records accumulate across
        // messages and no stream stays open between them.
        bos = new BufferedOutputStream(new FileOutputStream(currentFile, true));
        bos.write(enData);
        bos.flush();
      } catch (IOException ex) {
        currentFile = null;
        return;
      } finally {
        Streams.closeQuietly(bos);
      }

      // The size check runs after each append, so a file can exceed the limit by up to one record
      // before it is rotated.
      truncateLogFile(logDir, currentFile);
    }

    private File createLogFile() {
      File logDir = FileLogWriter.this.logDir;
      if (!logDir.exists()) {
        logDir.mkdirs();
      }

      return new File(logDir, "");
    }

    // swaps neighbouring blocks XOR-ed with the block offset, then prefixes the length
    private byte[] shuffle(byte[] in) {
      // A null input yields one zero byte, so the record length is 1.
      byte[] out = new byte[1];
      if (in != null) {
        int len = in.length;
        out = new byte[len];
        System.arraycopy(in, 0, out, 0, len);
        int start = 0;
        // Example with 20 input bytes: blockLen is 20 % 5 + 7 = 7. The loop swaps bytes 0-6 with
        // bytes 7-13 using key 0, then stops because 14 + 14 is not below 20, leaving bytes 14-19
        // unchanged. The key is the low byte of start.
        int blockLen = len % 5 + 7;
        while (start + (blockLen << 1) < len) {
          byte k = Integer.valueOf(start).byteValue();
          for (int j = 0; j < blockLen; j++) {
            byte t = out[start + j];
            out[start + j] = (byte) (out[start + j + blockLen] ^ k);
            out[start + j + blockLen] = (byte) (t ^ k);
          }
          start += (blockLen << 1);
        }
      }
      byte[] finalData = new byte[out.length + 4];
      int segLen = out.length;
      // The four length bytes hold bits 8-15, 24-31, 16-23 and 0-7, in that order; a length of 300
      // gives 1, 0, 0, 44.
      finalData[0] = Integer.valueOf(segLen >> 8).byteValue();
      finalData[1] = Integer.valueOf(segLen >> 24).byteValue();
      finalData[2] = Integer.valueOf(segLen >> 16).byteValue();
      finalData[3] = Integer.valueOf(segLen).byteValue();
      System.arraycopy(out, 0, finalData, 4, segLen);
      return finalData;
    }
  }

  private void truncateLogFile(final File logDir, final File currentFile) {
    if (logDir == null || currentFile == null) {
      return;
    }

    final long timestamp = TimeCorrector.getCorrectedTime();
    // 400 * 1024 is 409600 bytes; the rotated file is named after the corrected current time.
    if (currentFile.length() > 400 * 1024) {
      currentFile.renameTo(new File(logDir, timestamp + "" + ".log"));
    }
  }

  public FileLogWriter(@Nullable File loggingDir, boolean writerEnabled) {
    this.logDir = loggingDir;
    // A directory that neither exists nor can be created leaves the writer disabled.
    this.enabled = writerEnabled && (this.logDir.exists() ||
        this.logDir.mkdirs());

    if (this.enabled) {
      // Reuses the thread ThreadUtils returns for the name log_worker, so several writers can
      // share one worker; a new background-priority thread is started only when null comes back.
      this.workerThread = (HandlerThread) ThreadUtils.findThreadByName("log_worker");
      if (this.workerThread == null) {
        this.workerThread = new HandlerThread("log_worker", Process.THREAD_PRIORITY_BACKGROUND);
        this.workerThread.start();
      }
      if (this.workerThread.isAlive() && this.workerThread.getLooper() == null) {
        this.workerThread.start();
      }
      this.handler = new LogWriteHandler(this.workerThread.getLooper());
    }

    // Runs on the worker thread when posted by flush; a disabled writer skips it, and a second run
    // finds enabled already false.
    this.releaseTask = new Runnable() {
      @Override public void run() {
        if (isReady()) {
          enabled = false;
          HandlerUtils.removeAll(handler);
          workerThread.quit();
        }
      }
    };
  }

  final boolean isReady() {
    return this.enabled && this.handler != null;
  }

  public final void write(String tag, int level, @NonNull String msg, final boolean isQimei,
                          int logLevel) {
    // The console echo does not depend on file output: calls with isQimei false, or with logLevel
    // -1, always reach ConsoleLog, which applies its own enabled check.
    if (!isQimei || logLevel == -1) {
      dispatchToConsole(tag, level, msg);
    }

    if (!isReady()) {
      return;
    }

    //log format style
    StringBuilder finalMsg = new StringBuilder()
        .append(new SimpleDateFormat("").format(new Date()))
        .append("")
        .append(tag)
        .append("")
        .append(msg)
        .append("\n");

    // Message code 1 carries the formatted line; handleMessage reads only obj.
    if (workerThread != null && workerThread.isAlive()) {
      if (handler != null) {
        handler.obtainMessage(1, finalMsg.toString()).sendToTarget();
      }
    }
  }

  /**
   * Levels not listed, such as VERBOSE, fall back to debug.
   */
  private static void dispatchToConsole(String tag, int level, @NonNull String content) {
    switch (level) {
      case Log.DEBUG:
        ConsoleLog.debug(tag, content);
        break;
      case Log.INFO:
        ConsoleLog.info(tag, content);
        break;
      case Log.WARN:
        ConsoleLog.warn(tag, content);
        break;
      case Log.ERROR:
        ConsoleLog.error(tag, content);
        break;
      default:
        ConsoleLog.debug(tag, content);
        break;
    }
  }
}
