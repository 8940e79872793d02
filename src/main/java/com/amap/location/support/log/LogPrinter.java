/*
 * Output back end that Logger forwards to, with one method per level plus verbose with
 * caller-supplied extra text.
 */
package com.amap.location.support.log;

public interface LogPrinter {

    void verbose(String tag, String msg);

    void verboseWithExtra(String tag, String msg, String timeAndThread);

    void debug(String tag, String msg);

    void info(String tag, String msg);

    void error(String tag, String msg);
}
