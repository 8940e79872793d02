/*
 * Holds static fields shared by the whole process. Each starts at the default shown and keeps it
 * until one of the writers assigns it.
 */
package com.amap.android.location.c;

/** Process-wide settings of the facade: set by NlpManagerProxy, SdkInitializer and the cloud config. */
public class LocationConstants {
    public static boolean debugEnabled = false;
    /** The facade's version, also the header's product id. */
    public static String version = "";
    public static int maxEntries = 1;
    /** The header's SDK type. */
    public static byte fallbackFlag = 0;
    public static boolean needReverseGeo = false;
    public static boolean reverseGeoToAddress = false;
    /** Least time between two logged calls (cloud "nlp.upt"); negative turns the logging off. */
    public static long defaultTimeout = 20000;
    public static int providerFlag = 0;
    /** The app type of the process (WorkSourceCompat.getAppType). */
    public static int state = 0;
}
