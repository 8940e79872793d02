/*
 * Immutable value for one location-cache row. Every field is final and set once in the
 * constructor, so changing a row means building a new entry.
 */
package com.xiaomi.location.common.db;

/**
 * One row of "locationcache": an encrypted scan and the encrypted fix found for it, with insert
 * and update times, a type and four spare text columns.
 */
public class LocationCacheEntry {
    /**
     * The id is a boxed Long and may be null, unlike the primitive times and type.
     */
    private final Long id;
    private final String key;
    /**
     * scanData and locationData are kept exactly as passed in, and the getters return those same
     * arrays, so a caller that changes an array changes the entry.
     */
    private final byte[] scanData;
    private final byte[] locationData;
    private final long insertTime;
    /**
     * Held beside insertTime as the row's second time value, with its own getter.
     */
    private final long uts;
    private final int type;
    private final String spare1;
    private final String spare2;
    private final String spare3;
    private final String spare4;

    public LocationCacheEntry(Long id, String key, byte[] scanData, byte[] locationData, long insertTime,
                              long uts, int type, String spare1, String spare2, String spare3, String spare4) {
        this.id = id;
        this.key = key;
        this.scanData = scanData;
        this.locationData = locationData;
        this.insertTime = insertTime;
        this.uts = uts;
        this.type = type;
        this.spare1 = spare1;
        this.spare2 = spare2;
        this.spare3 = spare3;
        this.spare4 = spare4;
    }

    public Long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public byte[] getScanData() {
        return scanData;
    }

    public byte[] getLocationData() {
        return locationData;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public long getUts() {
        return uts;
    }

    public int getType() {
        return type;
    }

    public String getSpare1() {
        return spare1;
    }

    public String getSpare2() {
        return spare2;
    }

    public String getSpare3() {
        return spare3;
    }

    public String getSpare4() {
        return spare4;
    }
}
