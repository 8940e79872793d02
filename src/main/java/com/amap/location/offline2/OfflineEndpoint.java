/*
 * A single mutable static, read afresh at each download; a value that starts with a slash is
 * treated as a path.
 */
package com.amap.location.offline2;

/**
 * Where the offline data is downloaded from (cloud config "offline_url" replaces it); a path alone
 * is on the server that the server URL setting names.
 */
public class OfflineEndpoint {
    public static String url = "/amap/offline/download";
}
