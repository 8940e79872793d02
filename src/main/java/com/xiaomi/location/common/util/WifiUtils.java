/*
 * Tells whether an SSID is one of a fixed set of shared hotspot names.
 */
package com.xiaomi.location.common.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class WifiUtils {
    /**
     * Carrier and public hotspots: many sites share these names, so they say nothing about
     * where the device is.
     */
    private static final Set<String> PUBLIC_SSIDS = new HashSet<>(Arrays.asList(
            "CMCC", "CMCC-WEB", "CMCC-EDU", "ChinaNet", "ChinaUnicom", "and-Business"));

    public static boolean isPublicSsid(String ssid) {
        // Matching is exact and case-sensitive, and null counts as not public.
        return ssid != null && PUBLIC_SSIDS.contains(ssid);
    }
}
