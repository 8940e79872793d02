/*
 * Immutable value that ScanData builds for each row of the download reply; it is read through its
 * getters.
 */
package com.amap.location.offline.cache.cloud.data;

/** One downloaded position: cache id, micro-degrees, accuracy in metres, confidence 0-100. */
public class ScanItem {
    private final long id;
    private final int lat;
    private final int lng;
    /**
     * Narrowed to short when parsed, so accuracy cannot exceed 32767.
     */
    private final short accuracy;
    /**
     * Byte range: a confidence above 127 would read back negative.
     */
    private final byte confidence;

    public ScanItem(long id, int lat, int lng, short accuracy, byte confidence) {
        this.id = id;
        this.lat = lat;
        this.lng = lng;
        this.accuracy = accuracy;
        this.confidence = confidence;
    }

    public long getId() {
        return id;
    }

    public int getLat() {
        return lat;
    }

    public int getLng() {
        return lng;
    }

    public short getAccuracy() {
        return accuracy;
    }

    public byte getConfidence() {
        return confidence;
    }
}
