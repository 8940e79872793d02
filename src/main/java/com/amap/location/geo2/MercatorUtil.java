package com.amap.location.geo2;

public class MercatorUtil {
   private static double EARTH_RADIUS = 6378137.0D;

   // Projects a latitude/longitude pair to Mercator metres and returns the "x,y" grid cell of the given size
   public static String toMercatorGrid(double latitude, double longitude, int gridSize) {
      // Example: longitude 180 gives about 20037508 m, so gridSize 1000 gives x 20037. The long
      // cast truncates toward zero.
      long gridX = Double.valueOf(EARTH_RADIUS * longitude * 3.141592653589793D / 180.0D).longValue() / (long)gridSize;
      double sinLat = Math.sin(latitude * 3.141592653589793D / 180.0D);
      // Mercator y is R/2 * ln((1 + sin lat) / (1 - sin lat)). It becomes infinite at latitude 90
      // or -90.
      return gridX + "," + Double.valueOf(EARTH_RADIUS / 2.0D * Math.log((sinLat + 1.0D) / (1.0D - sinLat))).longValue() / (long)gridSize;
   }
}
