/*
 * Buffers timestamped text lines in memory and appends them to a file in a given directory once a
 * line-count threshold is reached or flush is called. Each flush writes to the current file name,
 * built from the current time and the Android id, and then picks a new name, so successive flushes
 * normally land in separate files. The date formats are shared statics and are used only inside
 * formatNow under the class lock.
 */
package com.amap.icecream.gather.util;

import android.content.Context;

import com.amap.location.support.AppHub;
import com.amap.location.support.header.HeaderConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * locationgather的采集logger
 */
public class LogWriter {

    //默认模式
    public static String defaultMode = "normal";

    private String directory = "";
    private String fileName;

    private Object lock = new Object();
    private List<String> pendingLines = new ArrayList<String>();
    private int flushThreshold = 100; // # (lines)

    private static Context appContext;
    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
    private static final SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US);
    private final Date lastWriteTime = new Date();

    /**
     * displayName is used as the output directory path. flushThres sets how many buffered lines
     * trigger a flush, so with 100 the hundredth write flushes.
     */
    public LogWriter(String displayName, int flushThres) {
        appContext = (Context) AppHub.getContext();
        directory = displayName;
        refreshFileName();
        flushThreshold = flushThres;
    }

    private void refreshFileName() {
        fileName = formatNow(fileNameFormat) + "_" + HeaderConfig.getAndroidId() + ".txt";
    }

    /**
     * Reuses one Date under the class monitor, which also guards the shared formats. A null format
     * gives the epoch milliseconds as text.
     */
    private String formatNow(DateFormat df) {
        synchronized (LogWriter.class) {
            long nowMs = System.currentTimeMillis();
            lastWriteTime.setTime(nowMs);
            return (df != null) ? df.format(lastWriteTime) : nowMs + "";
        }
    }

    public void write(String line) {
        // Each stored line has the form timestamp, comma, text, newline, with the timestamp in
        // yyyy-MM-dd HH:mm:ss:SSS.
        line = formatNow(timestampFormat) + "," + line + "\n";

        synchronized (lock) {
            pendingLines.add(line);
        }

        if (pendingLines.size() >= flushThreshold) {
            flush();
        }
    }

    public void flush() {
        if (pendingLines.isEmpty()) {
            return;
        }

        synchronized (lock) { // prevents two appends at a time
            // Holding lock during the append keeps write from adding lines that clear() would then
            // drop unwritten.
            appendLines(directory, fileName, pendingLines);
            pendingLines.clear();
            refreshFileName(); // change file name when flush
        }
    }

    /**
     * Creates any missing directories and the file, then appends each line as given; failures are
     * printed and otherwise ignored.
     */
    public static void appendLines(String dir, String fn, List<String> lines) {
        try {
            File pd = new File(dir);

            if (!pd.exists()) {
                pd.mkdirs();
            }

            File file = new File(pd, fn);
            if (!file.exists()) {
                file.createNewFile();
            }

            PrintStream stream = new PrintStream(new FileOutputStream(file, true));
            for (String line : lines) {
                stream.append(line);
            }
            stream.flush();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
