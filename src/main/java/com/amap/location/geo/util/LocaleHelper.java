/*
 * Maps a missing locale to the device default, so callers never pass null on.
 */
package com.amap.location.geo.util;

import java.util.Locale;

public class LocaleHelper {
   /** The request's locale, or the default one when none is given. */
   public static Locale normalize(Locale locale) {
      return locale == null ? Locale.getDefault() : locale;
   }
}
