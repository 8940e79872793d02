/*
 * Value holder for the serving cell that CellContext encodes: position, cellId, signal, confidence
 * and age. Only latitude and longitude are public and can change after construction.
 */
package com.autonavi.cell.context;

import com.autonavi.location.sdk.core.common.util.JoinUtil;

public class CellInfo2 {
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getCellId() {
        return cellId;
    }

    public byte getSignal() {
        return signal;
    }

    public double getConfidence() {
        return confidence;
    }

    public int getCellAge() {
        return cellAge;
    }

    public CellInfo2(double latitude, double longitude, int cellId, byte signal, double confidence, int cellAge) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.cellId = cellId;
        this.signal = signal;
        this.confidence = confidence;
        this.cellAge = cellAge;
    }

    @Override
    public String toString() {
        // Coordinates are truncated toward zero to five decimals and confidence to two, e.g.
        // 39.9092377 prints as 39.90923 and 0.857 as 0.85.
        return JoinUtil.join(new Object[]{(int) (latitude * 1e5) * 1.0 / 1e5, (int) (longitude * 1e5) * 1.0 / 1e5, cellId, signal, (int)(confidence * 100) * 1.0 / 100, cellAge}, ",");
    }

    public double latitude;
    public double longitude;

    private int cellId;

    private byte signal;

    private double confidence;
    private int cellAge;
}
