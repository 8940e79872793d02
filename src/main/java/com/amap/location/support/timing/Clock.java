package com.amap.location.support.timing;

/**
 * Two time bases. The aging caches subtract uptimeMillis scan times and stamp with elapsedMillis.
 * The callers read them under many names; each name below forwards to one of the two bases.
 */
public interface Clock {

    /**
     * Wall-clock (UTC) milliseconds.
     */
    long elapsedMillis();

    /**
     * Milliseconds since boot, the base of scan and cell timestamps.
     */
    long uptimeMillis();

    /**
     * Nanoseconds since boot.
     */
    long getTimeNanos();

    /**
     * Every read is live, so there is nothing to refresh.
     */
    default void refresh() {
    }

    default long currentTimeMillis() {
        return elapsedMillis();
    }

    default long getCurrentTime() {
        return elapsedMillis();
    }

    default long getUtcMillis() {
        return elapsedMillis();
    }

    default long nowMillis() {
        return elapsedMillis();
    }

    default long now() {
        return elapsedMillis();
    }

    default long getTimeMillis() {
        return elapsedMillis();
    }

    default long getTime() {
        return elapsedMillis();
    }

    default long millis() {
        return elapsedMillis();
    }

    default long elapsedRealtime() {
        return uptimeMillis();
    }

    default long getElapsedTime() {
        return uptimeMillis();
    }

    default long getTickMillis() {
        return uptimeMillis();
    }

    default long uptime() {
        return uptimeMillis();
    }

    default long getTimestamp() {
        return uptimeMillis();
    }

    default long currentMillis() {
        return uptimeMillis();
    }
}
