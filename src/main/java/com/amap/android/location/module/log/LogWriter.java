/*
 * Sends every log line to up to three sinks: the console, an upload tunnel and an appended nlp.log
 * file, each gated by a flag in the current Config. All level methods go through one synchronized
 * write. That method builds the line once, as millis,tag,message, and reuses it for the upload and
 * file sinks.
 */
package com.amap.android.location.module.log;

import android.util.Log;

import com.amap.location.support.log2.LogHolder;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * The facade's log output: each line goes to the console, to a file in the log folder and up the
 * tunnel (under the product id), as its Config turns them on.
 */
public class LogWriter {
    public static class Config {
        public boolean fileEnabled;
        public boolean uploadEnabled;
        public boolean consoleEnabled;
        public String logDir;
        public int productId;
    }

    /**
     * All flags start false, so nothing is written anywhere until init supplies a Config.
     */
    private Config config = new Config();

    public void init(Config config) {
        this.config = config;
    }

    public void verbose(String tag, String msg) {
        write(Log.VERBOSE, tag, msg);
    }

    /**
     * The extra is appended after a single space.
     */
    public void verboseWithExtra(String tag, String msg, String extra) {
        write(Log.VERBOSE, tag, msg + " " + extra);
    }

    public void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public void info(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public void error(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    /**
     * Synchronized so lines from several threads do not interleave in the file. Example line:
     * 12345,Net,start.
     */
    private synchronized void write(int priority, String tag, String msg) {
        if (config.consoleEnabled) {
            Log.println(priority, tag, msg);
        }
        String line = System.currentTimeMillis() + "," + tag + "," + msg;
        if (config.uploadEnabled) {
            LogHolder.write(config.productId, line.getBytes(StandardCharsets.UTF_8));
        }
        // The folder is recreated if it is missing, and the file is opened in append mode for each
        // line. File errors are dropped so that file logging does not fail the caller.
        if (config.fileEnabled && config.logDir != null) {
            File dir = new File(config.logDir);
            dir.mkdirs();
            try (Writer out = new FileWriter(new File(dir, "nlp.log"), true)) {
                out.write(line + "\n");
            } catch (Exception ignore) {
            }
        }
    }
}
