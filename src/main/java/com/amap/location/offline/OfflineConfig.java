/*
 * Holds process-wide tunables for the offline cell cache as static fields that updateFromJson
 * overwrites from JSON.
 */
package com.amap.location.offline;

import com.amap.location.support.log.Logger;

import org.json.JSONObject;

public class OfflineConfig {
   public static boolean enabled = true;
   /**
    * Maximum age in milliseconds of a cell (cellAge) or Wi-Fi scan (wifiAge) for it to be used.
    */
   public static int cellAge = 600000;
   public static int wifiAge = 60000;
   public static int conf15 = 80;
   public static int conf20 = 60;
   public static int conf30 = 40;
   /**
    * Seconds, compared against timestamps in seconds: 3024000 is 35 days.
    */
   public static long expireTime = 3024000L;
   public static int sizeLimit = 100000;

   public static void updateFromJson(JSONObject config) {
      if(config != null) {
         try {
            // Each opt call keeps the current value when the key is absent.
            enabled = config.optBoolean("enable", enabled);
            conf15 = config.optInt("conf_15", conf15);
            conf20 = config.optInt("conf_20", conf20);
            conf30 = config.optInt("conf_30", conf30);
            cellAge = config.optInt("cellage", cellAge);
            wifiAge = config.optInt("wifiage", wifiAge);
            expireTime = config.optLong("time", expireTime);
            sizeLimit = config.optInt("size", sizeLimit);
         } catch (Throwable e) {
            Logger.error("MiniOfflineConst", e);
         }
      }

   }
}
