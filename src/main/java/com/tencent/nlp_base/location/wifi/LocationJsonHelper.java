/*
 * Renders each input of a location request as a JSON fragment. When the input is missing or a put
 * fails, it falls back to an empty array or object, so the caller always gets well-formed text.
 * isValid checks a whole request text for non-empty wifis or cells.
 */
package com.tencent.nlp_base.location.wifi;

import android.location.Location;
import android.net.wifi.ScanResult;

import com.tencent.nlp_base.gps.CellEvent;
import com.tencent.nlp_base.gps.GpsInfo;
import com.tencent.nlp_base.gps.WifiScanSnapshot;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parts of the location request (HybridInfo.toJsonString) as JSON text, and its check.
 */
public final class LocationJsonHelper {

    private LocationJsonHelper() {
    }

    /** [{"mac","rssi","freq"}, ...] of the scan; "[]" without one. */
    public static String getWifiJson(WifiScanSnapshot scan) {
        JSONArray wifis = new JSONArray();
        try {
            for (ScanResult result : scan == null ? WifiScanSnapshot.EMPTY.scanResults : scan.scanResults) {
                // BSSIDs are lowercased so the same access point always gives the same mac. level
                // is dBm and frequency is MHz, as ScanResult reports them.
                wifis.put(new JSONObject().put("mac", result.BSSID.toLowerCase()).put("rssi", result.level)
                        .put("freq", result.frequency));
            }
        } catch (JSONException e) {
            // Any failure drops the whole list rather than returning part of it.
            return "[]";
        }
        return wifis.toString();
    }

    /**
     * [{"mcc","mnc","lac","cellid","rss","type","changed"}] of a valid cell, "changed" telling
     * whether the cell differs from the one the last request carried; "[]" otherwise.
     */
    public static String getCellJson(CellEvent cell, boolean flagChanged) {
        // A cell that failed CellUtils.isValidCell is left out entirely, so its ids are never
        // sent.
        if (cell == null || !cell.valid) {
            return "[]";
        }
        try {
            // Example: LTE 460-0-4096-123 at -95 dBm, changed, gives
            // [{"mcc":460,"mnc":0,"lac":4096,"cellid":123,"rss":-95,"type":"LTE","changed":1}].
            return new JSONArray().put(new JSONObject().put("mcc", cell.mcc).put("mnc", cell.mnc)
                    .put("lac", cell.lac).put("cellid", cell.cid).put("rss", cell.rssi)
                    .put("type", cell.type.name()).put("changed", flagChanged ? 1 : 0)).toString();
        } catch (JSONException e) {
            return "[]";
        }
    }

    /** {"latitude","longitude","accuracy","time","satellites"} of a GPS fix; "{}" without one. */
    public static String getGpsJson(GpsInfo gps) {
        if (gps == null || gps.location == null) {
            return "{}";
        }
        Location location = gps.location;
        try {
            // "time" is GpsInfo.gpsTime, not Location.getTime.
            return new JSONObject().put("latitude", location.getLatitude()).put("longitude", location.getLongitude())
                    .put("accuracy", location.getAccuracy()).put("time", gps.gpsTime)
                    .put("satellites", gps.usedSatelliteNum).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /** True when the request is JSON that carries something to locate by: access points or a cell. */
    public static boolean isValid(String requestJson) {
        if (requestJson == null) {
            return false;
        }
        try {
            JSONObject request = new JSONObject(requestJson);
            // optJSONArray returns null for a missing key and for a non-array value alike, so both
            // count as empty.
            JSONArray wifis = request.optJSONArray("wifis");
            JSONArray cells = request.optJSONArray("cells");
            // A request with GPS alone fails. Example: {"wifis":[],"cells":[]} gives false.
            return (wifis != null && wifis.length() > 0) || (cells != null && cells.length() > 0);
        } catch (JSONException e) {
            return false;
        }
    }
}
