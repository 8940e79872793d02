/*
 * Builds a signed forward-geocoding request URL and turns the JSON reply into Android Address
 * objects. The constructor fixes the search bounds, the result cap, the locale and a list supplied
 * by the caller. parseResponse hands a valid reply to parseGeocodes, which loads each entry's
 * region names into instance fields and builds display strings from them with the two build
 * methods. filterByBounds then appends the results that fall inside the bounds to the caller's
 * list. The region fields are shared state overwritten for each entry, so the build methods only
 * make sense while parseGeocodes is handling an entry.
 */
package com.amap.location.geocode;

import android.location.Address;

import com.amap.location.geocode.config.GeocodeConfig;
import com.amap.location.geocode.util.GeoUtils;
import com.amap.location.support.header.HeaderConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressParser {
   private String address = null;
   /**
    * The region fields hold the geocode entry currently being parsed. They stay null until
    * parseGeocodes runs, and the build methods call methods on them, so those methods need
    * parseGeocodes to have run first.
    */
   private String city = null;
   private String province = null;
   private String district = null;
   private String township = null;
   private String cityCode = null;
   private String adCode = null;
   private double minLatitude = 0.0D;
   private double minLongitude = 0.0D;
   private double maxLatitude = 0.0D;
   private double maxLongitude = 0.0D;
   /**
    * Cap on how many addresses filterByBounds lets the result list hold. Entries already in the
    * fallback list count toward it, so a list that already holds maxResults items gets nothing
    * more, and a cap of 0 adds nothing.
    */
   private int maxResults = 0;
   private Locale locale = null;
   /**
    * Caller-supplied list that parseResponse returns as-is on a bad status and otherwise appends
    * filtered results to, changing it in place.
    */
   private List<Address> fallbackAddresses = null;
   private String countryName;

   /**
    * locale must be non-null because it is compared with equals here and in every build method.
    */
   public AddressParser(String address, double minLatitude, double minLongitude, double maxLatitude, double maxLongitude, int maxResults, Locale locale, List<Address> fallbackAddresses) {
      this.address = address;
      this.minLatitude = minLatitude;
      this.minLongitude = minLongitude;
      this.maxLatitude = maxLatitude;
      this.maxLongitude = maxLongitude;
      // no bounds given: accept the whole globe
      if (this.minLatitude == 0.0D && this.minLongitude == 0.0D && this.maxLatitude == 0.0D && this.maxLongitude == 0.0D) {
         this.minLatitude = -90.0D;
         this.minLongitude = -180.0D;
         this.maxLatitude = 90.0D;
         this.maxLongitude = 180.0D;
      }

      this.maxResults = maxResults;
      this.locale = locale;
      this.fallbackAddresses = fallbackAddresses;
      if (locale.equals(Locale.CHINA)) {
         this.countryName = "中国";
      } else {
         this.countryName = "China";
      }

   }

   /**
    * Joins the region names for display. For the China locale the parts are concatenated and a
    * level equal to the one above is dropped: province and city both 北京市 with district 朝阳区 give
    * 北京市朝阳区. Otherwise the order runs smallest first, comma-separated, skipping empty or repeated
    * parts: district Chaoyang, city Beijing, province Beijing give "Chaoyang, Beijing".
    */
   private String buildLocalizedAddress() {
      String result = "";
      if (this.locale.equals(Locale.CHINA)) {
         result = this.province;
         if (!this.city.equals(result)) {
            result = result + this.city;
         }

         if (!this.district.equals(this.city)) {
            result = result + this.district;
         }
      } else {
         result = this.district;
         if (this.city.length() > 0 && !this.city.equals(this.district)) {
            if (result.length() > 0) {
               result = result + ", " + this.city;
            } else {
               result = this.city;
            }
         }

         if (this.province.length() > 0 && !this.province.equals(this.city)) {
            if (result.length() > 0) {
               result = result + ", " + this.province;
            } else {
               result = this.province;
            }
         }
      }

      return result;
   }

   /**
    * Builds the region prefix that the server's formatted_address is expected to start with, so
    * parseGeocodes can cut it off. The China form matches buildLocalizedAddress. Otherwise it runs
    * largest first and space-separated: province Beijing, city Beijing, district Chaoyang give
    * "Beijing Chaoyang".
    */
   private String buildFormattedAddress() {
      String result = "";
      if (this.locale.equals(Locale.CHINA)) {
         result = this.province;
         if (!this.city.equals(result)) {
            result = result + this.city;
         }

         if (!this.district.equals(this.city)) {
            result = result + this.district;
         }
      } else {
         result = this.province;
         if (this.city.length() > 0 && !this.city.equals(this.province)) {
            if (result.length() > 0) {
               result = result + " " + this.city;
            } else {
               result = this.city;
            }
         }

         if (this.district.length() > 0 && !this.district.equals(this.city)) {
            if (result.length() > 0) {
               result = result + " " + this.district;
            } else {
               result = this.district;
            }
         }
      }

      return result;
   }

   /**
    * Appends in-bounds candidates to results until results holds maxResults items, and returns
    * results itself. If either list is null, results comes back untouched and may be null.
    */
   private List<Address> filterByBounds(List<Address> results, List<Address> candidates) {
      if (candidates != null && results != null) {
         for (Address candidate : candidates) {
            double longitude = candidate.getLongitude();
            double latitude = candidate.getLatitude();
            // Usual case min < max: a longitude passes when it lies within [min, max]. Anything
            // else falls through to the next test.
            if (!(this.minLongitude < this.maxLongitude) || !(longitude <= this.maxLongitude) || !(longitude >= this.minLongitude)) {
               // bounds that cross the 180th meridian
               if (!(this.minLongitude > this.maxLongitude) || !(longitude <= this.maxLongitude) && !(longitude >= this.minLongitude)) {
                  // With min > max, a longitude passes when it is <= max or >= min. For example,
                  // min 170 and max -170 accept 175 and -175 but reject 0. Equal min and max
                  // reject every candidate.
                  continue;
               }
            }

            // Latitude bounds are inclusive, and the cap is checked before each add.
            if (latitude <= this.maxLatitude && latitude >= this.minLatitude && results.size() < this.maxResults) {
               results.add(candidate);
            }
         }
      }

      return results;
   }

   /**
    * Returns the fallback list untouched when the reply lacks status or count, or when status is
    * not 1. Any parsing exception is swallowed, so malformed JSON leaves parsed empty and the
    * fallback list comes back unchanged.
    */
   public List<Address> parseResponse(String response) {
      ArrayList<Address> parsed = new ArrayList<>();
      try {
         JSONObject json = new JSONObject(response);
         if (!json.has("status") || json.getInt("status") != 1 || !json.has("count")) {
            return this.fallbackAddresses;
         }

         parsed = this.parseGeocodes(json);
      } catch (Exception e) {
      }

      // The result is the fallback list itself with the matches appended, not a new list.
      return this.filterByBounds(this.fallbackAddresses, parsed);
   }

   /**
    * Builds one Address per geocodes entry. An entry whose location is not exactly two
    * comma-separated numbers is skipped. A failure while deriving the text fields still keeps the
    * address with its coordinates, regions and codes.
    */
   private ArrayList<Address> parseGeocodes(JSONObject json) {
      ArrayList<Address> addresses = new ArrayList<>();

      try {
         if (json.getInt("count") > 0) {
            JSONArray geocodes = json.getJSONArray("geocodes");

            for(int index = 0; index < geocodes.length(); ++index) {
               JSONObject geocode = geocodes.getJSONObject(index);
               String formattedAddress = geocode.optString("formatted_address");
               String featureName = "";
               // The server sends "[]" for absent values, so each such field is set to empty.
               if (formattedAddress.equals("[]")) {
                  formattedAddress = "";
               }

               this.province = geocode.optString("province");
               if (this.province.equals("[]")) {
                  this.province = "";
               }

               this.district = geocode.optString("district");
               if (this.district.equals("[]")) {
                  this.district = "";
               }

               this.city = geocode.optString("city");
               // A missing city falls back to the province when GeoUtils counts it as a
               // municipality, otherwise to the district, so the build methods can compare city
               // with its neighbours.
               if (this.city.equals("") || this.city.equals("[]")) {
                  if (this.province != null && GeoUtils.isMunicipality(this.province)) {
                     this.city = this.province;
                  } else {
                     this.city = this.district;
                  }
               }

               this.township = geocode.optString("township");
               if (this.township.equals("[]")) {
                  this.township = "";
               }

               this.cityCode = geocode.optString("citycode");
               this.adCode = geocode.optString("adcode");

               try {
                  String[] coordinates = geocode.optString("location").split(",");
                  if (coordinates != null && coordinates.length == 2) {
                     double longitude = Double.parseDouble(coordinates[0]);
                     double latitude = Double.parseDouble(coordinates[1]);
                     Address result = GeoUtils.newAddress(this.locale);
                     GeoUtils.setLocation(result, latitude, longitude);
                     result.setAdminArea(this.province);
                     result.setSubLocality(this.district);
                     result.setLocality(this.city);
                     String localizedAddress = this.buildLocalizedAddress();

                     try {
                        String regionPrefix = this.buildFormattedAddress();
                        String fullAddress;
                        if (this.locale.equals(Locale.CHINA)) {
                           // Strips the region prefix by length alone. A formatted address shorter
                           // than the prefix throws here, which skips the detail fields for this
                           // entry.
                           featureName = formattedAddress.substring(regionPrefix.length());
                           // Unless the remainder equals this fixed string, the localized region
                           // is put in front of it; when it does equal it, the remainder is used
                           // alone.
                           if (!featureName.equals("中华人民共和国")) {
                              fullAddress = localizedAddress + featureName;
                           } else {
                              fullAddress = featureName;
                           }
                        } else {
                           // collapse repeated spaces in the formatted address
                           String[] words = formattedAddress.split(" ");
                           StringBuilder builder = new StringBuilder();
                           builder.append("");
                           if (words != null) {
                              int wordCount = words.length;

                              for(int wordIndex = 0; wordIndex < wordCount; ++wordIndex) {
                                 if (!words[wordIndex].equals("")) {
                                    builder.append(words[wordIndex]);
                                    if (wordIndex < wordCount - 1) {
                                       builder.append(" ");
                                    }
                                 }
                              }

                              fullAddress = builder.toString();
                           } else {
                              fullAddress = "";
                           }

                           // The extra character skips the space between the prefix and the rest.
                           // For example, prefix "Beijing Chaoyang" (16 characters) gives 17, so
                           // "Beijing Chaoyang Some Road" yields feature "Some Road" and full
                           // address "Some Road, Chaoyang, Beijing".
                           int prefixLength = regionPrefix.length();
                           if (prefixLength > 0) {
                              ++prefixLength;
                           }

                           // When nothing follows the prefix, featureName stays empty and the
                           // collapsed text is kept as the full address.
                           if (prefixLength < fullAddress.length()) {
                              featureName = fullAddress.substring(prefixLength);
                              if (localizedAddress.length() > 0) {
                                 fullAddress = featureName + ", " + localizedAddress;
                              } else {
                                 fullAddress = featureName;
                              }
                           }
                        }

                        GeoUtils.setAddressDetails(result, this.locale, featureName, this.countryName, localizedAddress, fullAddress, true);
                     } catch (Exception e) {
                     }

                     // Codes are set even when the detail block above failed.
                     GeoUtils.setCodes(result, this.adCode, this.cityCode);
                     addresses.add(result);
                  }
               } catch (Exception e) {
               }
            }
         }
      } catch (Exception e) {
      }

      return addresses;
   }

   /**
    * The query is appended to the fixed endpoint, and the whole string passes through
    * GeoUtils.toServer before it is returned.
    */
   public String buildRequestUrl() {
      StringBuilder builder = new StringBuilder();
      builder.append("https://restapi.amap.com/v3/geocode/geo?");
      builder.append(this.buildQueryString());
      return GeoUtils.toServer(builder.toString());
   }

   private String buildQueryString() {
      StringBuilder builder = new StringBuilder();
      String language = this.locale.getLanguage();
      // Any language other than Chinese is requested in English.
      if (!language.contains("zh")) {
         language = "en";
      }

      builder.append("address=").append(android.net.Uri.encode(this.address)).append("&csid=").append(GeoUtils.newCsid()).append("&adiu=").append(HeaderConfig.getBrand()).append("&key=").append(GeocodeConfig.apiKey).append("&language=").append(language);
      // Signing covers the assembled query, so every parameter must be appended before this call.
      return GeoUtils.signQuery(builder.toString(), GeocodeConfig.signKey);
   }
}
