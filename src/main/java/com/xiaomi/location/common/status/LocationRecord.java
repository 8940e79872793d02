/*
 * Snapshots a location with its status: the constructor copies the Location and calls info.copy(),
 * so the record holds its own Location and LocationInfo objects rather than the caller's.
 */
package com.xiaomi.location.common.status;

import android.location.Location;

public class LocationRecord {
    private Location location;
    private LocationInfo info;
    private String tag;

    public LocationRecord(Location location, LocationInfo info, String tag) {
        this.tag = "";
        this.location = new Location(location);
        this.info = info.copy();
        this.tag = tag;
    }

    public Location getLocation() {
        return this.location;
    }

    public LocationInfo getInfo() {
        return this.info;
    }

    public String getTag() {
        return this.tag;
    }
}
