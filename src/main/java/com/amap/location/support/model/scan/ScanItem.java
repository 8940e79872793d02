/*
 * Holds one GNSS measurement as public fields that the caller fills directly. flags records, one
 * bit per value, which optional fields were set.
 */
package com.amap.location.support.model.scan;

/**
 * One GNSS measurement. flags marks which optional values were present.
 */
public class ScanItem {
    public int flags;
    public int contents;
    public double accumulatedDeltaRangeMeters;
    public int accumulatedDeltaRangeState;
    public double accumulatedDeltaRangeUncertaintyMeters;
    public double automaticGainControlLevelDb;
    public float carrierFrequencyHz;
    public long carrierCycles;
    public double carrierPhase;
    public double carrierPhaseUncertainty;
    public double cn0DbHz;
    public String codeType;
    public int constellationType;
    public int multipathIndicator;
    public double pseudorangeRateMetersPerSecond;
    public double pseudorangeRateUncertaintyMetersPerSecond;
    public long receivedSvTimeNanos;
    public long receivedSvTimeUncertaintyNanos;
    public double snrInDb;
    public int state;
    public int svid;
    public double timeOffsetNanos;

    public void addFlag(int flag) {
        // The bitwise OR only adds bits and never clears them. Adding 0b10 to 0b01 gives 0b11, and
        // adding the same flag again changes nothing.
        flags |= flag;
    }
}
