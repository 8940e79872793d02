/*
 * Unlike LineCodec, decode lets Base64.decode's IllegalArgumentException escape on malformed
 * input. null and "" skip the codec in both directions, so "" round-trips as "".
 */
package com.amap.location.support.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Encodes identifiers kept in prefs (Base64 of their UTF-8 bytes); null and "" pass through. */
public class StringCodec {
   public static String encode(String value) {
      if (value == null || value.isEmpty()) {
         return value;
      }
      return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
   }

   public static String decode(String value) {
      if (value == null || value.isEmpty()) {
         return value;
      }
      return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
   }
}
