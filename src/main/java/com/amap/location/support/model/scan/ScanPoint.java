/*
 * Holds one satellite of a status report, filled once by the constructor. Its fields stay public
 * and can be changed afterwards.
 */
package com.amap.location.support.model.scan;

/**
 * One satellite of a GNSS status report.
 */
public class ScanPoint {
    /** used in the fix */
    public boolean usedInFix;
    /** satellite id */
    public int svid;
    /** carrier-to-noise density, dB-Hz */
    public float cn0;
    /** elevation, degrees */
    public float elevation;
    /** azimuth, degrees */
    public float azimuth;
    /** constellation type */
    public int constellation;
    /** has ephemeris data */
    public boolean hasEphemeris;
    /** has almanac data */
    public boolean hasAlmanac;
    /**
     * carrierHz is stored as given, whether hasCarrier is true or false.
     */
    public boolean hasCarrier;
    public float carrierHz;

    /**
     * The arguments are positional, and several are floats or booleans, so swapping cn0, elevation
     * and azimuth, or two flags, still compiles. The satellite counter reads cn0 against its
     * threshold.
     */
    public ScanPoint(boolean usedInFix, int svid, float cn0, float elevation, float azimuth, int constellation,
                     boolean hasEphemeris, boolean hasAlmanac, boolean hasCarrier, float carrierHz) {
        this.usedInFix = usedInFix;
        this.svid = svid;
        this.cn0 = cn0;
        this.elevation = elevation;
        this.azimuth = azimuth;
        this.constellation = constellation;
        this.hasEphemeris = hasEphemeris;
        this.hasAlmanac = hasAlmanac;
        this.hasCarrier = hasCarrier;
        this.carrierHz = carrierHz;
    }
}
