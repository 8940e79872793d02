/*
 * Holds one stored location together with its id, key, type and the Wi-Fi and cell JSON arrays
 * kept alongside it.
 */
package com.xiaomi.location.nlp.cache;

import android.location.Location;

import org.json.JSONArray;

public class LocationRecord {
    private long id;
    private String key;
    private int type;
    private Location location;
    private JSONArray wifis;
    private JSONArray cells;

    /**
     * Leaves every field at its default, so getLocation, getWifis and getKey return null and getId
     * and getType return 0.
     */
    public LocationRecord() {

    }

    public LocationRecord(long id, String key, int type,
        Location location, JSONArray wifis, JSONArray cells) {

        this.id = id;
        this.key = key;
        this.type = type;
        this.location = location;
        this.wifis = wifis;
        this.cells = cells;
    }

    public long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public int getType() {
        return type;
    }

    public Location getLocation() {
        return location;
    }

    public JSONArray getWifis() {
        return wifis;
    }

    @Override
    public String toString() {
        // Missing location or arrays print as "null" instead of throwing.
        return "id:" + id + " key:" + key + " location:" + (location !=null ? location.toString() : "null") + " wifisArray:"
            + (wifis !=null ? wifis.toString() : "null") + " cellsArray:"
            + (cells !=null ? cells.toString() : "null");
    }
}
