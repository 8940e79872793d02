/*
 * Wraps Location.distanceBetween, which computes the distance on the WGS84 ellipsoid and writes it
 * into a caller-supplied float array.
 */
package com.amap.location.support.util;

import android.location.Location;

public class GeoUtil {

    /**
     * Distance in meters between two points given in degrees.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        // With a one-slot array only the distance is written, and it is widened from float to
        // double on return.
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }
}
