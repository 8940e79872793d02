/*
 * The first getInstance installs this handler as the default uncaught-exception handler and
 * remembers the previous one. An OutOfMemoryError is logged with heap figures, and the process is
 * killed after a 3000 ms pause. The same kill path runs when there was no previous handler;
 * otherwise the crash is passed on to that handler.
 */
package com.tencent.nlp_base.crash;

import android.os.SystemClock;

import com.tencent.nlp_base.log.LogFacade;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance = null;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
        // Captured before the handler is replaced, so the delegation at the end reaches whatever
        // handler was installed before this one.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        boolean isOOM = false;
        if (e instanceof OutOfMemoryError) {
            isOOM = true;
            LogFacade.errorWithThrowable("CrashHandler", "maxMemory: " + Runtime.getRuntime().maxMemory() + "; totalMemory: " + Runtime.getRuntime().totalMemory() + "; freeMemory: " + Runtime.getRuntime().freeMemory(), e);
        }
        if (isOOM || this.defaultHandler == null) {
            SystemClock.sleep(3000);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
            return;
        }
        this.defaultHandler.uncaughtException(t, e);
    }
}
