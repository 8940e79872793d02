/*
 * Static front end that forwards tagged messages and stack traces to one pluggable LogPrinter;
 * until a printer is set, every call does nothing. Several helpers shift level: the throwable
 * helpers named verbose print at debug, those named debug print at info, and warn prints at info.
 */
package com.amap.location.support.log;

import com.amap.location.support.AppHub;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class Logger {
    private static volatile LogPrinter delegate;

    /**
     * Null is ignored, so once a printer is set it can be replaced but never cleared.
     */
    public static void setDelegate(LogPrinter delegate) {
        if (delegate != null) {
            Logger.delegate = delegate;
        }
    }

    public static void verbose(String tag, String msg) {
        if (delegate != null) {
            delegate.verbose(tag, msg);
        }
    }

    public static void verboseQuiet(String tag, String msg, boolean show) {
        verboseWithExtra(tag, msg, "");
    }

    public static void verboseWithExtra(String tag, String msg, String extra) {
        if (delegate != null) {
            delegate.verboseWithExtra(tag, msg, extra);
        }
    }

    public static void debug(String tag, String msg) {
        if (delegate != null) {
            delegate.debug(tag, msg);
        }
    }

    public static void verboseThrowable(String tag, Throwable e) {
        if (delegate != null) {
            delegate.debug(tag, stackTraceOf(e));
        }
    }

    public static void info(String tag, String msg) {
        if (delegate != null) {
            delegate.info(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (delegate != null) {
            delegate.error(tag, msg);
        }
    }

    public static void verboseWithThrowable(String tag, String msg, Throwable e) {
        debug(tag, msg + " " + stackTraceOf(e));
    }

    public static void debugWithThrowable(String tag, String msg, Throwable e) {
        info(tag, msg + " " + stackTraceOf(e));
    }

    public static void debugThrowable(String tag, Throwable e) {
        info(tag, stackTraceOf(e));
    }

    /**
     * Logs only when AppHub.logEnabled is on, unlike the other methods, which depend only on the
     * delegate.
     */
    public static void reportError(Throwable e) {
        if (AppHub.logEnabled && e != null) {
            error("ERROR", stackTraceOf(e));
        }
    }

    /**
     * A null throwable gives a fixed placeholder text rather than an exception.
     */
    public static String stackTraceOf(Throwable e) {
        if (e == null) {
            return "exception in null";
        }
        Throwable bt = e;
        // Walks the whole cause chain; if any cause is an UnknownHostException, only its message
        // is returned and the full trace is dropped.
        while (bt != null) {
            if (bt instanceof UnknownHostException) {
                return bt.getMessage();
            }
            bt = bt.getCause();
        }
        StringWriter sWriter = new StringWriter();
        PrintWriter pWriter = new PrintWriter(sWriter);
        // Prints the outermost throwable, which includes its causes, into an in-memory buffer.
        e.printStackTrace(pWriter);
        pWriter.flush();
        return sWriter.toString();
    }

    public static void error(String tag, Throwable e) {
        error(tag, stackTraceOf(e));
    }

    public static void warn(String tag, String msg) {
        info(tag, msg);
    }
}
