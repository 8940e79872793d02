/*
 * Holds three public, mutable values plus millisecond and nanosecond clock readings captured in
 * the constructor.
 */
package com.amap.icecream.gather.tuple;

import com.amap.location.support.AppHub;

public class StampedTriple<T1, T2, T3> {

    public long startMillis;
    public long startNanos;

    public T1 first;
    public T2 second;
    public T3 third;

    /**
     * The readings are taken by two separate clock calls. first, second and third start as null.
     */
    public StampedTriple() {
        startMillis = AppHub.getClock().getTimeMillis();
        startNanos = AppHub.getClock().getTimeNanos();
    }
}
