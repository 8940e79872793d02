package com.amap.icecream.gather.tuple;

import com.amap.location.support.AppHub;

/**
 * A value together with the two clock readings taken when it was created.
 *
 * @param <T> type of the stored value
 */
public class StampedValue<T> {

    public long startMillis;
    public long startNanos;

    public T value;

    public StampedValue() {
        // The two clocks are read by separate calls, millis first; value stays null until
        // assigned.
        startMillis = AppHub.getClock().getTimeMillis();
        startNanos = AppHub.getClock().getTimeNanos();
    }
}
