/*
 * Keeps length/2 leading characters and stars the rest one for one, so the length is preserved:
 * "abcde" keeps 2 and becomes "ab***".
 */
package com.amap.location.support.util;

/** Masks a logged value: its first half stays, the rest is starred. */
public class LogMasker {
   public static String mask(String value) {
      // null, "" and one-character values come back unchanged and unmasked.
      if (value == null || value.length() < 2) {
         return value;
      }
      int keep = value.length() / 2;
      StringBuilder masked = new StringBuilder(value.substring(0, keep));
      for (int i = keep; i < value.length(); i++) {
         masked.append('*');
      }
      return masked.toString();
   }
}
