/*
 * Checks whether a Location is flagged as mock by calling isFromMockProvider through reflection,
 * returning false for null input or any failure, which is reported to Logger.
 */
package com.amap.location.signal.impl.util;

import android.location.Location;

import com.amap.location.support.log.Logger;

import java.lang.reflect.Method;

public class LocationUtil {
    private static Method mockCheckMethod;
    private static long lastCheckTime;

    public static boolean isMockLocation(Location location) {
        if (location == null) {
            return false;
        }
        try {
            // The Method is looked up once and kept in a static field for later calls.
            if (mockCheckMethod == null) {
                mockCheckMethod = Location.class.getMethod("isFromMockProvider");
            }
            return mockCheckMethod != null && (Boolean) mockCheckMethod.invoke(location);
        } catch (Exception e) {
            Logger.reportError(e);
        }
        return false;
    }
}
