/*
 * Holds two public, mutable values plus two clock readings taken when the pair is created.
 */
package com.amap.icecream.gather.tuple;

import com.amap.location.support.AppHub;

public class StampedPair<T1, T2> {
    public long startMillis;
    public long startNanos;

    public T1 first;
    public T2 second;

    /**
     * The two readings come from separate calls, one after the other. first and second stay null
     * until assigned.
     */
    public StampedPair() {
        startMillis = AppHub.getClock().getTimeMillis();
        startNanos = AppHub.getClock().getTimeNanos();
    }
}
