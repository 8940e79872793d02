/*
 * Builds one event with a fixed id that carries type and msg, and sends it. Any Throwable is
 * caught, including a class or method missing at run time, and the report goes to the error log
 * instead, so report never throws.
 */
package com.xiaomi.location.common.util;

import com.miui.misight.mievent.MiSight;
import com.xiaomi.location.common.log.Logger;

/**
 * Sends error reports as system events. Where the event library is missing the report is only
 * logged.
 */
public class ErrorReporter {
    private static final int EVENT_ID = 901000001;

    public static void report(int type, String msg) {
        try {
            MiSight.sendEvent(MiSight.constructEvent(EVENT_ID, "type", type, "msg", msg));
        } catch (Throwable t) {
            Logger.error("ErrorReporter", "type " + type + ": " + msg + " (" + t + ")");
        }
    }
}
