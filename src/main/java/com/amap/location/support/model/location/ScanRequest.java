/*
 * Extends the platform Location with a static position check, accessor names without unit
 * suffixes, a key-to-object extras map, and a distanceTo that accepts null. The subclasses add
 * their own fields on top. All the position data stays in the Location state.
 */
package com.amap.location.support.model.location;

import android.location.Location;

import java.util.HashMap;
import java.util.Map;

/**
 * The base location of the amap tree: an android Location plus a map of named extras.
 */
public class ScanRequest extends Location {

    /**
     * A plain HashMap, separate from Location's own extras Bundle. It has no locking, and
     * Location's own copy methods don't copy it.
     */
    private final Map<String, Object> extraValues = new HashMap<>();

    public ScanRequest(String provider) {
        super(provider);
    }

    /**
     * A position is usable when it is inside the coordinate range and not the 0,0 placeholder.
     */
    public static boolean isValid(ScanRequest location) {
        if (location == null) {
            return false;
        }
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        // NaN fails both range tests. Examples: lat 0, lng 0 is rejected; lat 91 is rejected; lat
        // 0, lng 10 is accepted.
        return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 && !(lat == 0 && lng == 0);
    }

    public long getElapsedRealtime() {
        // These wrappers only rename the platform accessors and add no logic.
        return getElapsedRealtimeMillis();
    }

    public float getBearingAccuracy() {
        return getBearingAccuracyDegrees();
    }

    public float getSpeedAccuracy() {
        return getSpeedAccuracyMetersPerSecond();
    }

    public float getVerticalAccuracy() {
        return getVerticalAccuracyMeters();
    }

    public void setBearingAccuracy(float degrees) {
        setBearingAccuracyDegrees(degrees);
    }

    public void setSpeedAccuracy(float metersPerSecond) {
        setSpeedAccuracyMetersPerSecond(metersPerSecond);
    }

    public void setVerticalAccuracy(float meters) {
        setVerticalAccuracyMeters(meters);
    }

    public void putExtra(String key, Object value) {
        extraValues.put(key, value);
    }

    public Object getExtra(String key) {
        return extraValues.get(key);
    }

    public String getStringExtra(String key, String def) {
        Object value = extraValues.get(key);
        // A stored Integer 5 comes back as "5". Only a missing key or a stored null gives def.
        return value == null ? def : String.valueOf(value);
    }

    /**
     * Numbers and numeric strings both count; anything else gives def.
     */
    public int getExtraInt(String key, int def) {
        Object value = extraValues.get(key);
        try {
            // A Double 3.7 gives 3 by truncation. "42" gives 42, while "4.2" throws and gives def.
            // A missing key turns into the string "null", which fails to parse and also gives def.
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Distance in metres to another location; with none, the greatest distance.
     */
    public float distanceTo(ScanRequest other) {
        // Float.MAX_VALUE lets a missing location sort farther away than any real one. This
        // overload takes a ScanRequest, so calls with a plain Location go to the platform method.
        return other == null ? Float.MAX_VALUE : super.distanceTo(other);
    }
}
