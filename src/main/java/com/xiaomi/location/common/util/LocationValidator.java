/*
 * Holds static checks used by the location code. One check validates a single fix. The other
 * compares the Wi-Fi of two scans, which LocationInfoCollector uses to skip repeated records.
 */
package com.xiaomi.location.common.util;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.location.common.status.LocationInfo;
import com.xiaomi.location.common.status.WifiInfo2;

import java.util.HashSet;
import java.util.Set;

public class LocationValidator {
    /**
     * A fix is valid with coordinates in range and not both 0, and, when its extras name a
     * coordinate system under "mcoord", that system is coordSystem (case ignored).
     */
    public static boolean isValidLocation(Location location, String coordSystem) {
        if (location == null) {
            return false;
        }
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        // Rejects a latitude beyond ±90, a longitude beyond ±180 and the exact point (0, 0). A
        // point such as (0, 5) passes.
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180 || (lat == 0 && lon == 0)) {
            return false;
        }
        Bundle extras = location.getExtras();
        String coord = extras == null ? null : extras.getString("mcoord");
        // With no "mcoord" extra, or an empty one, the fix is accepted whatever coordSystem is.
        return TextUtils.isEmpty(coord) || coord.equalsIgnoreCase(coordSystem);
    }

    /**
     * The share of access points seen in both scans among all seen in either (by BSSID) must reach
     * threshold. Without Wi-Fi in either scan they are not similar.
     */
    public static boolean isWifiSimilar(LocationInfo current, LocationInfo last, float threshold) {
        Set<String> a = bssids(current);
        Set<String> b = bssids(last);
        if (a.isEmpty() || b.isEmpty()) {
            return false;
        }
        Set<String> union = new HashSet<>(a);
        union.addAll(b);
        // retainAll turns a into the intersection, which is why the union had to be copied from a
        // first. For example, {x,y,z} and {y,z,w} share 2 of 4, giving 0.5, which counts as
        // similar at a threshold of 0.5.
        a.retainAll(b);
        return (float) a.size() / union.size() >= threshold;
    }

    private static Set<String> bssids(LocationInfo info) {
        Set<String> result = new HashSet<>();
        if (info != null && info.wifiStatus != null) {
            for (WifiInfo2 wifi : info.wifiStatus.copyWifiList().values()) {
                // BSSIDs are lowercased so that the same access point written in different case in
                // two scans counts once.
                result.add(wifi.bssid.toLowerCase());
            }
        }
        return result;
    }
}
