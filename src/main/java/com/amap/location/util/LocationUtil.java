/*
 * Static helpers for scan requests: copying fix fields from one request into another, optionally
 * after setting a type and version header, and checking that a request is a usable GPS fix.
 */
package com.amap.location.util;

import com.amap.location.support.model.location.ScanRequestImpl;

public class LocationUtil {
    public static void writeWithHeader(ScanRequestImpl location,
                                       short type, byte version, ScanRequestImpl baseLocation,
                                       long lastUploadTime) {
        location.setType(type);
        location.setVersion(version);
        copyLocation(location, baseLocation, lastUploadTime);
    }

    public static void copyLocation(ScanRequestImpl location,
                                    ScanRequestImpl baseLocation, long lastUploadTime) {
        // Both gpsTime and time take the base request's time, while the upload time comes from the
        // argument.
        location.setGpsTime(baseLocation.getTime());
        location.setTime(baseLocation.getTime());
        location.setUploadTime(lastUploadTime);
        location.setLongitude(baseLocation.getLongitude());
        location.setLatitude(baseLocation.getLatitude());
        location.setAccuracy(baseLocation.getAccuracy());
        location.setSpeed(baseLocation.getSpeed());
        location.setAltitude(baseLocation.getAltitude());
        location.setBearing(baseLocation.getBearing());
    }

    public static boolean isValidGpsFix(ScanRequestImpl location) {
        // Bounds are strict, so exactly ±90 latitude or ±180 longitude is rejected; a null request
        // or a provider other than "gps" in any letter case also fails.
        return location != null && "gps".equalsIgnoreCase(location.getProvider())
                && location.getLatitude() > -90 && location.getLatitude() < 90
                && location.getLongitude() > -180 && location.getLongitude() < 180;
    }
}
