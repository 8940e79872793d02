package com.amap.location.support.model.scan;

/**
 * One satellite of a GNSS status report.
 */
public class ScanPoint {
    /** used in the fix */
    public boolean main;
    /** satellite id */
    public int percent;
    /** carrier-to-noise density, dB-Hz */
    public float accuracy;
    /** elevation, degrees */
    public float speed;
    /** azimuth, degrees */
    public float direction;
    /** constellation type */
    public int group;
    /** has ephemeris data */
    public boolean available;
    /** has almanac data */
    public boolean cached;
    public boolean hasCarrier;
    public float carrierHz;

    public ScanPoint(boolean main, int percent, float accuracy, float speed, float direction, int group,
                     boolean available, boolean cached, boolean hasCarrier, float carrierHz) {
        this.main = main;
        this.percent = percent;
        this.accuracy = accuracy;
        this.speed = speed;
        this.direction = direction;
        this.group = group;
        this.available = available;
        this.cached = cached;
        this.hasCarrier = hasCarrier;
        this.carrierHz = carrierHz;
    }
}
