/*
 * Mutable holder for one cell row, filled by a constructor that copies every argument unchanged,
 * with no checks. lat and lng stay in integer micro-degrees, so 39.9 degrees is 39900000. nb keeps
 * its ids as a single comma-separated string.
 */
package com.amap.location.offline.mini.model;

/** One row of the mini engine's LCL table: a cell's stored position (micro-degrees). */
public class OfflineRecord {
    public boolean main;
    /** The row already exists in the table. */
    public boolean stored;
    public long id;
    public int lat;
    public int lng;
    public int acc;
    public int conf;
    /** Ids of the access points seen with the cell, comma-separated. */
    public String nb;
    public long timestamp;

    public OfflineRecord(boolean main, boolean stored, long id, int lat, int lng, int acc, int conf, String nb,
                         long timestamp) {
        this.main = main;
        this.stored = stored;
        this.id = id;
        this.lat = lat;
        this.lng = lng;
        this.acc = acc;
        this.conf = conf;
        this.nb = nb;
        this.timestamp = timestamp;
    }
}
