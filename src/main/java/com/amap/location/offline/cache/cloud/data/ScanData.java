/*
 * Parses the download reply once, in the constructor, into two lists, one for access points and
 * one for cells, with each row turned into a ScanItem. Missing arrays give empty lists. Callers
 * read the lists by count and index.
 */
package com.amap.location.offline.cache.cloud.data;

import com.amap.location.offline.util.CacheKeys;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The offline download's reply: {"ap":[[mac, lat, lng, acc, conf], ...], "cl":[[cellKey, lat, lng,
 * acc, conf], ...]} with lat/lng in micro-degrees, each key turned into its cache id.
 */
public class ScanData {
    private final List<ScanItem> aps = new ArrayList<>();
    private final List<ScanItem> cells = new ArrayList<>();

    public ScanData(JSONObject json) throws JSONException {
        read(json.optJSONArray("ap"), aps, false);
        read(json.optJSONArray("cl"), cells, true);
    }

    /**
     * Rows are positional. A row that is not an array or has fewer than five entries throws
     * JSONException and aborts the whole parse. Accuracy is cut to short and confidence to byte,
     * so values above 32767 or 127 wrap.
     */
    private static void read(JSONArray rows, List<ScanItem> into, boolean cell) throws JSONException {
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONArray r = rows.getJSONArray(i);
            // Cells are keyed by a string and access points by a number, and each is mapped to a
            // cache id through CacheKeys.
            long id = cell ? CacheKeys.cellIdOf(r.getString(0)) : CacheKeys.apIdOf(r.getLong(0));
            into.add(new ScanItem(id, r.getInt(1), r.getInt(2), (short) r.getInt(3), (byte) r.getInt(4)));
        }
    }

    public int getApCount() {
        return aps.size();
    }

    public ScanItem getAp(int i) {
        return aps.get(i);
    }

    public int getCellCount() {
        return cells.size();
    }

    public ScanItem getCell(int i) {
        return cells.get(i);
    }
}
