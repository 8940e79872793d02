/*
 * A position fix whose latitude and longitude are stored as degrees times ten million in ints,
 * together with time, accuracy, type, satellite count and age. Points are built from scan or task
 * requests, written as one comma line by toString, and read back by parse in the same field order.
 * Equality and hash use only position and accuracy.
 */
package com.amap.location.support.geo;

import com.amap.location.support.AppHub;
import com.amap.location.support.model.location.ScanRequest;
import com.amap.location.support.model.location.TaskRequest;
import com.amap.location.support.util.GeoUtil;

import java.io.Serializable;
import java.util.Objects;

public class GeoPoint implements Serializable {

    /**
     * Example: 39.9087654 degrees becomes 399087654; 180 degrees gives 1,800,000,000, which fits
     * in an int.
     */
    private static final Double E7_SCALE = 1E7;

    public long timestamp;
    public int latE7;
    public int lonE7;
    public int accuracy;
    public int type;
    public int satellites;
    public int age;

    public double distanceTo(GeoPoint geoPoint) {
        if (geoPoint != null) {
            // Converts back to degrees before measuring; a null point gives 0.
            return GeoUtil.distance(latE7 / E7_SCALE, lonE7 / E7_SCALE, geoPoint.latE7 / E7_SCALE, geoPoint.lonE7 / E7_SCALE);
        }
        return 0;
    }

    @Override
    public String toString() {
        return timestamp + "," + latE7 + "," + lonE7 + "," + accuracy + "," + type + "," + satellites + "," + age;
    }

    public static GeoPoint fromScanRequest(ScanRequest scanRequest) {
        if (scanRequest != null) {
            GeoPoint geoPoint = new GeoPoint();
            // Stamped with the wall clock at creation, not with any time carried by the request.
            geoPoint.timestamp = AppHub.getClock().elapsedMillis();
            geoPoint.latE7 = (int) Math.round(scanRequest.getLatitude() * E7_SCALE);
            geoPoint.lonE7 = (int) Math.round(scanRequest.getLongitude() * E7_SCALE);
            // The result is assigned to an int without a cast, which means getAccuracy returns a
            // float and Math.round yields an int.
            geoPoint.accuracy = Math.round(scanRequest.getAccuracy());
            geoPoint.type = 1;
            geoPoint.satellites = 63;
            geoPoint.age = 0;
            return geoPoint;
        }
        return null;
    }

    public static GeoPoint fromLocationInfo(TaskRequest taskRequest) {
        if (taskRequest != null) {
            GeoPoint geoPoint = new GeoPoint();
            geoPoint.timestamp = AppHub.getClock().elapsedMillis();
            geoPoint.latE7 = (int) Math.round(taskRequest.getLatitude() * E7_SCALE);
            geoPoint.lonE7 = (int) Math.round(taskRequest.getLongitude() * E7_SCALE);
            geoPoint.accuracy = Math.round(taskRequest.getAccuracy());
            // The stored type is the request's location type plus one.
            geoPoint.type = taskRequest.getLocationType() + 1;
            try {
                // A satellite or age string that is null or not an integer falls back to the same
                // defaults that fromScanRequest uses.
                geoPoint.satellites = Integer.parseInt(taskRequest.getSatellites());
            } catch (Exception e) {
                geoPoint.satellites = 63;
            }

            try {
                geoPoint.age = Integer.parseInt(taskRequest.getAge());
            } catch (Exception e) {
                geoPoint.age = 0;
            }
            return geoPoint;
        }
        return null;
    }

    public static GeoPoint parse(String csv) {
        if (csv != null && csv.length() > 0) {
            try {
                // Needs at least seven fields in toString order; a missing or malformed field
                // makes the whole parse return null, and extra fields are ignored.
                String[] fields = csv.split(",");
                GeoPoint geoPoint = new GeoPoint();
                geoPoint.timestamp = Long.parseLong(fields[0]);
                geoPoint.latE7 = Integer.parseInt(fields[1]);
                geoPoint.lonE7 = Integer.parseInt(fields[2]);
                geoPoint.accuracy = Integer.parseInt(fields[3]);
                geoPoint.type = Integer.parseInt(fields[4]);
                geoPoint.satellites = Integer.parseInt(fields[5]);
                geoPoint.age = Integer.parseInt(fields[6]);
                return geoPoint;
            } catch (Exception ignore) {
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GeoPoint geoPoint = (GeoPoint) o;
        // timestamp, type, satellites and age are left out, so two fixes at the same place and
        // accuracy but different times are equal; hashCode uses the same three fields.
        return latE7 == geoPoint.latE7 &&
                lonE7 == geoPoint.lonE7 &&
                accuracy == geoPoint.accuracy;
    }

    @Override
    public int hashCode() {
        return Objects.hash(latE7, lonE7, accuracy);
    }
}
