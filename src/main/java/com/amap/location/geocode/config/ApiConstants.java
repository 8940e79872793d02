/*
 * Fixed values for the reverse-geocode endpoint, its version number, the success status and
 * request modes.
 */
package com.amap.location.geocode.config;

public class ApiConstants {
   public static String geocodeUrl = "https://nlp-restapi.amap.com/v3/geocode/regeo";
   public static int versionOne = 1;
   public static int statusOk = 1;
   public static int modeRegeo = 2;
   public static int modeGeocode = 3;

   public ApiConstants() {
   }
}
