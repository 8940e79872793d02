/*
 * Holds the receiver clock values of one measurement event as public fields. flags has one bit per
 * optional value.
 */
package com.amap.location.support.model.scan;

/**
 * The GNSS receiver clock of a measurement event. flags marks which optional values were present.
 */
public class ScanMeta {
    public int flags;
    public int contents;
    public double biasNanos;
    public double biasUncertaintyNanos;
    public double driftNanosPerSecond;
    public double driftUncertaintyNanosPerSecond;
    public long elapsedRealtimeNanos;
    public double elapsedRealtimeUncertaintyNanos;
    public long fullBiasNanos;
    public int hardwareClockDiscontinuityCount;
    public int leapSecond;
    public long timeNanos;
    public double timeUncertaintyNanos;

    public void addFlag(int flag) {
        // OR only sets bits and never clears them; a repeated flag has no effect.
        flags |= flag;
    }
}
