/*
 * Maps the device network state to a numeric code or a radio-type name. The state is read through
 * a cache that is refreshed at most every 2000 ms of the app clock. Both lookups check the cached
 * state first, and they query the mobile network only when the state is neither 0 nor 2.
 */
package com.amap.location.support.util;

import com.amap.location.support.AppHub;

public class RadioType {
    private static final String[] typeNames = {"UNKWN", "GPRS", "EDGE", "UMTS","CDMA", "EVDO_0", "EVDO_A",
                                        "1xRTT", "HSDPA", "HSUPA", "HSPA", "IDEN", "EVDO_B", "LTE", "EHRPD",
                                        "HSPAP", "GSM", "TD_SCDMA", "IWLAN", "LTE_CA", "NR"};

    private static long lastCheckTime = 0;

    private static int cachedType = 0;

    public static int getCachedType() {
        // The zero initial timestamp makes the first call refresh once the clock reads above 2000.
        if (AppHub.getClock().now() - lastCheckTime > 2000) {
            cachedType = AppHub.getDevice().getNetwork().getNetworkState();
            lastCheckTime = AppHub.getClock().now();
        }

        return cachedType;
    }

    public static int getTypeCode() {
        int type = getCachedType();
        if (type == 0) {
            // NONE TYPE
            return 0;
        } else if (type == 2) {
            return 4;
        }

        int dataType = AppHub.getDevice().getNetwork().getMobileNetworkType();
        // Mobile types 11 and 12 share code 1. Any value outside 11 to 15 yields 0, the same as no
        // network.
        if (dataType == 11 ||
                dataType == 12)
            return 1;
        else if (dataType == 13)
            return 2;
        else if (dataType == 14)
            return 3;
        else if (dataType == 15)
        	return 5;
        else
            return 0; // NONE for unknown type
    }

    public static String getTypeName() {
        int type = getCachedType();
        if (type == 0) {
            return typeNames[0];  // NONE TYPE
        } else if (type == 2) {
            return "";
        }

        // This reads getRadioType, not the getMobileNetworkType used above. The value indexes
        // typeNames directly, so 13 gives "LTE" and anything outside 0..20 gives "UNKWN".
        int dataType = AppHub.getDevice().getNetwork().getRadioType();
        if (dataType >= 0 && dataType < typeNames.length) {
            return typeNames[dataType];
        }

        return typeNames[0]; // NONE for unknown type
    }
}
