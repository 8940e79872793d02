/*
 * Process-wide mutable settings read by the geocode classes: request signing and API keys,
 * timeouts, endpoint and version, and cache limits.
 */
package com.amap.location.geocode.config;

import java.util.HashMap;

public class GeocodeConfig {
   public static boolean enabled = true;
   public static String signKey = "";
   public static String apiKey = "";
   public static String sessionId = "";
   public static String lastRequestId = null;
   public static String appVersion = "";
   public static boolean debugMode = false;
   public static boolean offlineMode = false;
   public static int requestCount = 0;
   public static int timeoutMillis = 25000;
   public static int apiVersion = ApiConstants.versionOne;
   public static String apiUrl = ApiConstants.geocodeUrl;
   public static int gridTileLength = 50;
   /**
    * Zero turns off the in-memory last-result cache in GeocodeCache.
    */
   public static long memoryCacheMillis = 0L;
   /**
    * Disk rows older than this, 30 days in milliseconds, are removed.
    */
   public static long diskCacheMillis = 2592000000L;
   /**
    * Row count kept by trimLeastRecent; half of it sets how often cacheResult triggers cleanup.
    */
   public static int maxCacheEntries = 1000;
   public static HashMap<String, Integer> packageIntervals = new HashMap<>();
   public static long packageLimitDeadline = 0L;
   public static int qpsCooldownMillis = 0;

   public GeocodeConfig() {
   }
}
