/*
 * Reports whether a Location came from a mock provider by calling Location.isFromMockProvider
 * through reflection, caching the looked-up Method in a static field so the lookup runs once.
 */
package com.amap.icecream.gather.signal.impl.helper;

import android.location.Location;

import com.amap.location.support.log.Logger;

import java.lang.reflect.Method;

public class MockLocationHelper {
    private static Method isMockMethod;

    public static boolean isMockLocation(Location location) {
        if (location == null) {
            return false;
        }

        try {
            if (isMockMethod == null) {
                isMockMethod = Location.class.getMethod("isFromMockProvider", (Class[]) null);
            }

            if (isMockMethod != null) {
                return (Boolean)isMockMethod.invoke(location, (Object[]) null);
            }
        } catch (Exception e) {
            // Any reflection failure, including a null return that fails to unbox, is reported and
            // ends in false.
            Logger.reportError(e);
        }

        return false;
    }

    private static long mockCheckTime;
}
