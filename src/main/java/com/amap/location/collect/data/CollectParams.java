package com.amap.location.collect.data;

/** Limits of the fingerprint collection, from the collection cloud config. */
public class CollectParams {
    /** Least time between two fingerprints, ms. */
    public static long durationMs = 20000;
    /** Most fingerprints kept for upload. */
    public static int maxCount = 5000;
    /** Most bytes kept for upload. */
    public static int maxSize = 5 * 1024 * 1024;
    /** Above this speed (m/s) a fingerprint is kept without its access points. */
    public static int wifiSpeed = 30;
    /** Fingerprints leave out cells older than the fix by more than durationMs. */
    public static boolean filterCell = true;
    /** Only fixes that look real (accurate or moving) are collected. */
    public static boolean filterColl = false;
}
