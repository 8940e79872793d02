/*
 * Shifts the device clock by the offset measured at the last server sync.
 */
package com.tencent.nlp_base.util;

public final class TimeCorrector {
    private static long serverTime = System.currentTimeMillis();
    private static long localTimeAtSync = System.currentTimeMillis();

    public static void setServerTime(final long timeMillis) {
        serverTime = timeMillis;
        localTimeAtSync = System.currentTimeMillis();
    }

    public static long getCorrectedTime() {
        // A server 5000 ms ahead at sync makes every later read add 5000 ms to local time; before
        // any sync the offset is near zero.
        final long deviation = serverTime - localTimeAtSync;
        return System.currentTimeMillis() + deviation;
    }
}
