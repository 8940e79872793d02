// Stand-in for the closed network library's logger hook (com.autonavi.core.network.log.NetworkLogger).
package com.autonavi.core.network.log;

public final class NetworkLogger {
    private static volatile Logger logger;

    private NetworkLogger() {
    }

    public static void setLogger(Logger value) {
        logger = value;
    }

    public static void warn(String tag, String msg) {
        Logger current = logger;
        if (current != null) {
            current.warn(tag, msg);
        }
    }

    public interface Logger {
        void verbose(String tag, String msg);

        void debug(String tag, String msg);

        void info(String tag, String msg);

        void warn(String tag, String msg);

        void error(String tag, String msg);
    }
}
