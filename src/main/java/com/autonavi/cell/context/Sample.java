/*
 * Immutable fix of latitude, longitude, time and quality. SampleWindow ages fixes by time and
 * keeps the higher-quality fix per time/60 bucket.
 */
package com.autonavi.cell.context;

import com.autonavi.location.sdk.core.common.util.JoinUtil;

public class Sample {
    public Sample(double latitude, double longitude, int time, double quality) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
        this.quality = quality;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getTime() {
        return time;
    }

    public double getQuality() {
        return quality;
    }

    @Override
    public String toString() {
        // Coordinates are truncated toward zero to five decimals and quality to two, as in
        // CellInfo2.
        return JoinUtil.join(new Object[]{(int)(latitude * 1e5) * 1.0 / 1e5, (int)(longitude * 1e5) * 1.0 / 1e5, time, (int)(quality * 100) * 1.0 / 100}, ",");
    }

    private double latitude;
    private double longitude;
    private int time;
    private double quality;
}
