/*
 * Stateless helpers used while building geocode results: a new Address in the request locale, its
 * coordinates, adcode and citycode stored in the extras bundle, and the descriptive fields. For
 * the query they make a random request id, append an MD5 signature, and can move a URL onto the
 * server named by a system property. No method keeps state between calls.
 */
package com.amap.location.geocode.util;

import android.location.Address;
import android.os.Bundle;

import com.xiaomi.location.common.util.SystemPropertyUtils;

import java.net.URI;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

/**
 * Address helpers of the geocode parsers: building android.location.Address results from the
 * parsed fields, and the query's request id and signature.
 */
public class GeoUtils {
   /**
    * Matched exactly, case and script included, in both the Chinese and the English forms.
    */
   private static final String[] MUNICIPALITIES = {"北京市", "上海市", "天津市", "重庆市", "Beijing", "Shanghai", "Tianjin", "Chongqing"};

   public static Address newAddress(Locale locale) {
      return new Address(locale == null ? Locale.getDefault() : locale);
   }

   /** A municipality's province is its city too. */
   public static boolean isMunicipality(String province) {
      // A null province matches nothing and returns false.
      for (String name : MUNICIPALITIES) {
         if (name.equals(province)) {
            return true;
         }
      }
      return false;
   }

   public static void setLocation(Address address, double latitude, double longitude) {
      address.setLatitude(latitude);
      address.setLongitude(longitude);
   }

   /** adcode and citycode ride in the extras. */
   public static void setCodes(Address address, String adCode, String cityCode) {
      // An existing extras bundle is reused, so other keys in it survive; only these two keys are
      // overwritten.
      Bundle extras = address.getExtras();
      if (extras == null) {
         extras = new Bundle();
      }
      extras.putString("adcode", adCode);
      extras.putString("citycode", cityCode);
      address.setExtras(extras);
   }

   /** The feature, its country and region, and the whole address as line 0; inChina sets the country code. */
   public static void setAddressDetails(Address address, Locale locale, String feature, String country, String region, String fullAddress, boolean inChina) {
      address.setFeatureName(feature);
      address.setCountryName(country);
      // Outside China the country code is left as it was.
      if (inChina) {
         address.setCountryCode("CN");
      }
      // An admin area that is already set is kept; region only fills an empty one.
      if (address.getAdminArea() == null && region != null && region.length() > 0) {
         address.setAdminArea(region);
      }
      address.setAddressLine(0, fullAddress);
   }

   public static String newCsid() {
      return UUID.randomUUID().toString();
   }

   /** Appends the query's signature: the MD5 of the query and the key. */
   public static String signQuery(String query, String key) {
      try {
         // The digest covers the query text followed by the key, encoded as UTF-8.
         byte[] digest = MessageDigest.getInstance("MD5").digest((query + key).getBytes("UTF-8"));
         StringBuilder sig = new StringBuilder();
         for (byte b : digest) {
            // Each byte becomes two lowercase hex digits; masking with 0xff stops negative bytes
            // from sign-extending, so -1 gives ff.
            sig.append(String.format("%02x", b & 0xff));
         }
         return query + "&sig=" + sig;
      } catch (Exception e) {
         // On any failure the query goes out unsigned rather than failing the call.
         return query;
      }
   }

   /** A geocode URL on the server that the server URL setting names, when it names one. */
   public static String toServer(String url) {
      String base = SystemPropertyUtils.get("persist.sys.metoknlp.server_url", "");
      // With the property unset, the URL is used as given.
      if (base.isEmpty()) {
         return url;
      }
      URI uri = URI.create(url);
      // The scheme, host and port of the original are dropped: base B with a URL whose path is
      // /geo and whose query is a=1 gives B/geo?a=1.
      return base + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
   }
}
