/*
 * Turns a reverse-geocoding reply for one coordinate into android.location.Address results, and
 * builds the request URL for that coordinate. The constructor fixes the coordinate, the result
 * cap, the locale and the caller's output list. parseResponse reads the JSON reply into the region
 * fields, which formatAddress and the add helpers then read, so those fields must be filled before
 * any helper runs. JSON results are gathered in a local list in a fixed order (formatted address,
 * neighborhood, building, street number, business areas), and only the first maxResults are copied
 * out. parseXml is a separate path that adds each completed XML street-address straight to the
 * output list, with no cap.
 */
package com.amap.location.geocode;

import android.location.Address;
import android.util.Xml;

import com.amap.location.geocode.config.GeocodeConfig;
import com.amap.location.geocode.util.GeoUtils;
import com.amap.location.geo2.UrlUtil;
import com.amap.location.support.log.Logger;
import com.amap.location.support.network.CommonParams;
import com.amap.location.support.util.LocationFormatter;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class ReverseGeocodeParser
{
  /**
   * The region fields stay null until parseResponse fills them, so formatAddress and the add
   * helpers depend on that call having run first.
   */
  private String city = null;
  private String cityCode = null;
  private String adCode = null;
  private String country;
  private String district = null;
  private String province = null;
  private String township = null;
  /**
   * Upper bound for addCapped; zero or a negative value makes Math.min non-positive, so nothing is
   * copied.
   */
  private int maxResults = 0;
  private double latitude = 0.0D;
  private double longitude = 0.0D;
  private Locale locale = null;
  /**
   * Caller-owned list that is only appended to; getAddresses returns this same object, not a copy.
   */
  private List<Address> addresses = null;

  public ReverseGeocodeParser(double latitude, double longitude, int maxResults, Locale locale, List<Address> addresses)
  {
    this.latitude = latitude;
    this.longitude = longitude;
    this.maxResults = maxResults;
    this.locale = locale;
    this.addresses = addresses;
  }

  public List<Address> getAddresses()
  {
    return this.addresses;
  }
  
  //只取前maxResults个数据，大于的不取
  private void addCapped(List<Address> list)
  {

    try
    {
      // Example: maxResults 3 with five parsed results copies indices 0, 1 and 2 in order; with
      // two results both are copied.
      int length = Math.min(this.maxResults, list.size());
      for (int i = 0; i < length; i++)
        this.addresses.add(list.get(i));
    }
    catch (Exception e)
    {
    }
    
  }
  //格式化地址
  private String formatAddress(boolean useComma)
  {
    // The China locale joins parts with no separator and skips a level equal to the one above it;
    // e.g. province A, city A, district B gives "AB".
    if (this.locale.equals(Locale.CHINA))
    {
      String result = this.province;
      if (!this.city.equals(result))
        result = result + this.city;
      if (!this.district.equals(this.city))
        result = result + this.district;
      return result;
    }
    // Other locales go from small to large (district, city, province), skipping empty parts and
    // repeats; e.g. district X, city Y, province Y with commas gives "X, Y".
    String separator = useComma ? ", " : " ";
    String result = this.district;
    if ((this.city.length() > 0) && (!this.city.equals(this.district)))
    {
      if (result.length() > 0)
        result = result + separator + this.city;
      else
        result = this.city;
    }
    if ((this.province.length() > 0) && (!this.province.equals(this.city)))
    {
      if (result.length() > 0)
        result = result + separator + this.province;
      else
        result = this.province;
    }
    return result;
  }

  /**
   * Called as the last step for each new result, so every entry carries the same region names and
   * codes.
   */
  private void fillAddressFields(Address address)
  {
    address.setAdminArea(this.province);
    address.setLocality(this.city);
    address.setSubLocality(this.district);
    GeoUtils.setCodes(address, this.adCode, this.cityCode);
  }
 //设置坐标
  private void applyLocation(Address address, JSONObject json)
  {
    // The JSON "location" is read as "lng,lat"; e.g. "116.4,39.9" sets latitude 39.9 and longitude
    // 116.4, and any value that is not two numbers falls back to the queried coordinate.
    double lng = this.longitude;
    double lat = this.latitude;
    String[] parts = json.optString("location").split(",");
    if ((parts != null) && (parts.length == 2))
      try
      {
        lng = Double.parseDouble(parts[0]);
        lat = Double.parseDouble(parts[1]);
      }
      catch (Exception e)
      {
        lng = this.longitude;
        lat = this.latitude;
      }
    GeoUtils.setLocation(address, lat, lng);
  }
 //添加格式化地址
  private void addFormattedAddress(String formattedAddress, List<Address> result)
  {
    // prefix is the region text without commas; it marks the region part of formattedAddress that
    // is cut off to leave the street-level detail.
    String prefix = formatAddress(false);
    String fullAddress = "";
    String detail = prefix;

    // An entry is added only for a non-empty formatted address; the other helpers read
    // result.get(0) only in that case, so index 0 is then always this entry.
    if (!formattedAddress.equals(""))
    {
      Address address = GeoUtils.newAddress(this.locale);
      try
      {
        String region = formatAddress(true);

        if (this.locale.equals(Locale.CHINA))
        {
          // A township ending in 街道 is cut off as well; e.g. region 甲市乙区 and township 丙街道 in
          // 甲市乙区丙街道丁路1号 leave 丁路1号 as detail.
          if (this.township.endsWith("街道"))
            prefix = prefix + this.township;
          //remainder为去掉前缀后剩余的部分
          String remainder = formattedAddress.substring(prefix.length());
          detail = remainder;
          fullAddress = region + remainder;
        }
        else
        {
          //words为按空格分隔的各部分
          String[] words = formattedAddress.split(" ");
          StringBuilder builder = new StringBuilder("");
          if (words != null)
          {
            int count = words.length;
            for (int i = 0; i < count; i++)
              if (!words[i].equals(""))
              {
                builder.append(words[i]);
                if (i < count - 1)
                  builder.append(" ");
              }
            detail = builder.toString();
          }
          else
            detail = "";
          // The township goes in front of the space-separated region, matching the order in which
          // it appears at the end of the formatted text.
          if (!this.township.equals(""))
            if (prefix.length() > 0)
              prefix = this.township + " " + prefix;
            else
              prefix = this.township;
          // Drops the trailing " " plus prefix; e.g. "12 Main St Chaoyang Beijing" with prefix
          // "Chaoyang Beijing" (27 - 17 = 10 characters kept) leaves "12 Main St".
          int length = detail.length();
          if (prefix.length() > 0)
            length -= prefix.length() + 1;
          if (length > 0)
            detail = detail.substring(0, length);
          else
            detail = "";
          // The township is added back after a comma unless it ends with "Residential District".
          if ((!this.township.endsWith("Residential District")) && (!this.township.equals("")))
            if (!detail.equals(""))
              detail = detail + ", " + this.township;
            else
              detail = this.township;
          // The full text is detail, then a comma, then the comma region; when detail is empty the
          // region is used alone, and when both are empty a fixed country word is used.
          if (!detail.equals(""))
            if (region.length() > 0)
              fullAddress = detail + ", " + region;
            else
              fullAddress = detail;
          else
            if (region.length() > 0)
              fullAddress = region;
            else
              fullAddress = "China";
        }
        GeoUtils.setAddressDetails(address, this.locale, detail, this.country, region, fullAddress, true);
      }
      catch (Exception e)
      {
        Logger.debugWithThrowable("@_13_1_@", "", e);
      }
      // The queried coordinate is used here rather than a JSON location, and it is set even when
      // the try block failed.
      GeoUtils.setLocation(address, this.latitude, this.longitude);
      fillAddressFields(address);
      result.add(address);
    }
  }
  
  //解析兴趣点
  private void addPoiAddress(JSONObject poi, String formattedAddress, List<Address> result)
  {
    if (poi != null)
    {
      // Used for the neighborhood, the building and each business area; an empty name or the
      // literal "[]" adds nothing.
      String name = poi.optString("name");
      if ((!name.equals("")) && (!name.equals("[]")))
      {
        String label;
        // In China the township comes first unless it ends with 街道, in which case only the name is
        // used; in other locales the township follows the name unless it ends with "Residential
        // District".
        if (this.locale.equals(Locale.CHINA))
        {
          label = this.township + name;
          if (this.township.endsWith("街道"))
            label = name;
        }
        else
          if ((!this.township.equals("")) && (!this.township.endsWith("Residential District")))
            label = name + " " + this.township;
          else
            label = name;
        // A label already at the end (China) or the start (other locales) of the formatted address
        // adds no entry; instead the POI's location is moved onto the first result.
        if ((this.locale.equals(Locale.CHINA)) && (formattedAddress.endsWith(label)) || (!this.locale.equals(Locale.CHINA)) && (formattedAddress.startsWith(label)))
        {
          // Guarded because index 0 exists only when addFormattedAddress added an entry for a
          // non-empty formatted address.
          if (!LocationFormatter.isEmpty(formattedAddress))
            try
            {
              Address first = result.get(0);
              applyLocation(first, poi);
            }
            catch (Exception e)
            {
            }
          return;
        }
        else{
        Address address = GeoUtils.newAddress(this.locale);
        String fullAddress = null;
        String region = formatAddress(true);
        if (this.locale.equals(Locale.CHINA))
        {
          // A label equal to 中华人民共和国 is used alone, without the region in front.
          if (!label.equals("中华人民共和国"))
            fullAddress = region + label;
          else
            fullAddress = label;
        }
        else
        {
          // The label is rebuilt with a comma instead of the space used for the comparison above.
          if ((!this.township.equals("")) && (!this.township.endsWith("Residential District")))
            name = name + ", " + this.township;
          label = name;
          if (region.length() > 0)
            fullAddress = name + ", " + region;
          else
            fullAddress = name;
        }
        GeoUtils.setAddressDetails(address, this.locale, label, this.country, region, fullAddress, true);
        applyLocation(address, poi);
        fillAddressFields(address);
        result.add(address);
        }
      }
    }
  }
 //设置地址门牌号
  private void addStreetNumber(JSONObject streetNumber, String formattedAddress, List<Address> result)
  {
    if (streetNumber != null)
    {
      // The same "[]" convention as in the other fields marks an absent value.
      String street = streetNumber.optString("street");
      String number = streetNumber.optString("number");

      // In China a number ending in a digit gets 号; e.g. "18" becomes "18号", while "18A" is left
      // unchanged.
      if (number.equals("[]"))
        number = "";
      else if ((!number.equals("")) && (this.locale.equals(Locale.CHINA)) && (Character.isDigit(number.charAt(number.length() - 1))))
        number = number + "号";
      if ((!street.equals("")) && (!street.equals("[]")))
      {
        String streetLabel;
        if (this.locale.equals(Locale.CHINA))
        {
          // Built in China as township + street + number, dropping the township when it ends with
          // 街道; in other locales as "number street township".
          streetLabel = this.township + street + number;
          if (this.township.endsWith("街道"))
            streetLabel = street + number;
        }
        else
        {
          if (!number.equals(""))
            streetLabel = number + " " + street;
          else
            streetLabel = street;
          if (!this.township.equals(""))
            if (!this.township.endsWith("Residential District"))
              streetLabel = streetLabel + " " + this.township;
        }
        // The space-joined label is used only for this containment test; in other locales it is
        // rebuilt below with a comma before the township.
        if (!formattedAddress.contains(streetLabel))
        {
          Address address = GeoUtils.newAddress(this.locale);
          String region = formatAddress(true);
          String fullAddress = null;
          if (this.locale.equals(Locale.CHINA))
          {
            if (streetLabel.equals("中华人民共和国"))
              fullAddress = streetLabel;
            else
              fullAddress = region + streetLabel;
          }
          else
          {
            if (!number.equals(""))
              streetLabel = number + " " + street;
            else
              streetLabel = street;
            if ((!this.township.equals("")) && (!this.township.endsWith("Residential District")))
              streetLabel = streetLabel + ", " + this.township;
            if (region.length() > 0)
              fullAddress = streetLabel + ", " + region;
            else
              fullAddress = streetLabel;
          }
          GeoUtils.setAddressDetails(address, this.locale, streetLabel, this.country, region, fullAddress, true);
          // The street and number also go into the thoroughfare fields, which the
          // formatted-address entry does not set by itself.
          address.setThoroughfare(street);
          if (!number.equals(""))
            address.setSubThoroughfare(number);
          applyLocation(address, streetNumber);
          fillAddressFields(address);
          result.add(address);
        }
        // Whether or not a new entry was added, the first result gets the street, the number and
        // the street location.
        if (!LocationFormatter.isEmpty(formattedAddress))
        {
          try
          {
            Address first = result.get(0);
            first.setThoroughfare(street);
            if (!number.equals(""))
              first.setSubThoroughfare(number);
            applyLocation(first, streetNumber);
          }
          catch (Exception e)
          {
            Logger.debugWithThrowable("@_13_1_@", "parseStreetNumber", e);
          }
        }
      }
    }
  }

  //解析返回数据
  public void parseResponse(JSONObject response)
  {
    // Output is written only by addCapped at the end; each early return below leaves the caller's
    // list unchanged.
    if (response == null)
      return;
    ArrayList<Address> result = new ArrayList<Address>();
    try
    {
      // Only a status of exactly 1 is parsed; a missing status ends the call with nothing added.
      if ((!response.has("status")) || (response.getInt("status") != 1))
        return;
      if (response.has("regeocode"))
      {
        JSONObject regeocode = response.getJSONObject("regeocode");
        String formattedAddress = regeocode.optString("formatted_address");
        if (formattedAddress.equals("[]"))
          formattedAddress = "";
        JSONObject component = regeocode.getJSONObject("addressComponent");
        this.cityCode = component.optString("citycode");
        if (this.cityCode.equals("[]"))
          this.cityCode = "";
        this.adCode = component.optString("adcode");
        if (this.adCode.equals("[]"))
          this.adCode = "";
        this.country = component.optString("country");
        if (this.country.equals("[]"))
          this.country = "";

        // An adCode of 900000 or an empty one ends parsing before any result or fallback is made.
        if ("900000".equals(this.adCode) || "".equals(this.adCode))
          return;

        else if("".equals(this.country))
        {
          // An empty country is replaced with the locale's word for China.
          if(this.locale.equals(Locale.CHINA))
          {
            this.country = "中国";
          }
          else{
            this.country = "China";
          }
        }
        
        this.province = component.optString("province");
        if (this.province.equals("[]"))
          this.province = "";
        this.district = component.optString("district");
        if (this.district.equals("[]"))
          this.district = "";

        this.city = component.optString("city");
        if ((this.city.equals("")) || (this.city.equals("[]")))
        {
          // An empty city is filled from the province when GeoUtils.isMunicipality accepts it,
          // otherwise from the district.
          if ((this.province != null) && (GeoUtils.isMunicipality(this.province)))
            this.city = this.province;
          else
            this.city = this.district;
        }
        // With no province, city or district there is nothing to format, so parsing stops.
        if ((this.province.equals("")) && (this.city.equals("")) && (this.district.equals("")))
          return;

        this.township = component.optString("township");
        if (this.township.equals("[]"))
          this.township = "";

        String seaArea = component.optString("seaArea");
        if (seaArea.equals("[]"));

        JSONObject neighborhood = component.optJSONObject("neighborhood");
        JSONObject building = component.optJSONObject("building");
        JSONObject streetNumber = component.optJSONObject("streetNumber");
        JSONArray businessAreas = component.optJSONArray("businessAreas");

        // This order matters: the formatted-address entry must come first so the later helpers can
        // reach it at index 0.
        addFormattedAddress(formattedAddress, result);
        addPoiAddress(neighborhood, formattedAddress, result);
        addPoiAddress(building, formattedAddress, result);
        addStreetNumber(streetNumber, formattedAddress, result);
        if ((businessAreas != null) && (businessAreas.length() > 0))
        {
          int count = businessAreas.length();
          for (int i = 0; i < count; i++)
          {
            JSONObject businessArea = businessAreas.optJSONObject(i);
            addPoiAddress(businessArea, formattedAddress, result);
          }
        }
      }
    }
    catch (JSONException e)
    {
      Logger.debugWithThrowable("@_13_1_@", "", e);
    }
    catch (Exception e)
    {
      Logger.debugWithThrowable("@_13_1_@", "", e);
    }
    // When nothing was produced, such as for an empty formatted address with no POIs or streets,
    // one entry is built from the region alone, using the comma region as detail and as full text.
    if (result.size() == 0)
      if ((this.province != null) && (!this.province.equals("")))
      {
        Address address = GeoUtils.newAddress(this.locale);
        address.setCountryName(this.country);
        address.setAdminArea(this.province);
        address.setLocality(this.city);
        GeoUtils.setLocation(address, this.latitude, this.longitude);
        address.setSubLocality(this.district);
        String region = formatAddress(true);
        GeoUtils.setAddressDetails(address, this.locale, region, this.country, region, region, true);
        GeoUtils.setCodes(address, this.adCode, this.cityCode);
        result.add(address);
      }
    // Runs on every path that reaches the end of the method, including after a caught exception.
    addCapped(result);
  }
  //创建请求url
  public String buildUrl()
  {
    // The common parameters are appended directly after the query without an added separator.
    return GeoUtils.toServer(GeocodeConfig.apiUrl) + "?" + buildQuery() + CommonParams.buildCommonParams(null);
  }

  //构建请求参数
  private String buildQuery()
  {
    StringBuilder builder = new StringBuilder();
    String language = this.locale.getLanguage();
    // Any language that does not contain "zh" is sent as "en"; e.g. Locale.FRANCE sends "en" and
    // Locale.CHINA sends "zh".
    if (!language.contains("zh"))
      language = "en";
    // Longitude goes first; e.g. latitude 39.9 and longitude 116.4 give "116.4,39.9", which is
    // then URL-encoded.
    String location = this.longitude + "," + this.latitude;
    builder.append("key=").append(GeocodeConfig.apiKey);
    builder.append("&language=").append(language);
    builder.append("&location=").append(UrlUtil.encodeForUrl(location));
    builder.append("&coordsys=gps");//gps坐标系
    builder.append("&encryption=").append("111");
    return builder.toString();
  }
  
  //解析xml
  public void parseXml(JSONObject response)
  {

    try
    {
      // The XML document is read as text from the "data" field and decoded as UTF-8.
      String data = response.optString("data");

      Address address = null;
      XmlPullParser parser = Xml.newPullParser();
      parser.setInput(new ByteArrayInputStream(data.getBytes("UTF-8")), "UTF-8");
      int eventType = parser.getEventType();
      String fullStr = "";
      String adminArea = "";
      String country = "";
      
      // The numbers are XmlPullParser event codes: 1 END_DOCUMENT, 2 START_TAG, 3 END_TAG and 4
      // TEXT.
      for (; eventType != 1; eventType = parser.next())
      {
        if (eventType == 3)
        {
          // On a closing street-address tag, the Address is completed with fullStr as the detail
          // and fullStr joined with adminArea as the full text; it is added only after a country
          // name has been read.
          if ((parser.getName().equals("street-address")) && (!LocationFormatter.isEmpty(country)))
          {
            String fullAddress = UrlUtil.appendIfAbsent(fullStr, adminArea, ", ");
            GeoUtils.setAddressDetails(address, this.locale, fullStr, country, adminArea, fullAddress, false);
            this.addresses.add(address);
          }
        }
        else if (eventType == 2)
        {
          if (!parser.getName().equals("ReverseGeoRS"))
            if (parser.getName().equals("street-address"))
            {
              // A new Address is started for each street-address element, with the queried
              // coordinate; the child tags below fill it in.
              address = new Address(this.locale);
              address.setLatitude(this.latitude);
              address.setLongitude(this.longitude);
            }
            else if (parser.getName().equals("street-number"))
            {
              // A child's text is taken only when the very next event is TEXT, by moving the
              // parser forward one step.
              if (parser.next() == 4)
              {
                String text = parser.getText();
                if (!LocationFormatter.isEmpty(text))
                {
                  address.setSubThoroughfare(text);
                  fullStr = text;
                }
              }
            }
            else if (parser.getName().equals("address-line"))
            {
              if (parser.next() == 4)
              {
                String text = parser.getText();
                if (!LocationFormatter.isEmpty(text))
                {
                  address.setThoroughfare(text);
                  // fullStr grows as the street number, then the address line after a space, then
                  // the neighborhood after a comma.
                  fullStr = UrlUtil.appendIfAbsent(fullStr, text, " ");
                }
              }
            }
            else if (parser.getName().equals("neighborhood"))
            {
              if (parser.next() == 4)
              {
                String text = parser.getText();
                if (!LocationFormatter.isEmpty(text))
                  fullStr = UrlUtil.appendIfAbsent(fullStr, text, ", ");
              }
            }
            else if (parser.getName().equals("metro2"))
            {
              if (parser.next() == 4)
              {
                String text = parser.getText();
                if (!LocationFormatter.isEmpty(text))
                {
                  address.setLocality(text);
                  // adminArea gathers metro2, county and state in document order, joined with
                  // commas.
                  adminArea = UrlUtil.appendIfAbsent(adminArea, text, ", ");
                }
              }
            }
            else if (parser.getName().equals("postal-code"))
            {
              if (parser.next() == 4)
                address.setPostalCode(parser.getText());
            }
            else if (parser.getName().equals("county"))
            {
              if (parser.next() == 4)
              {
                String text = parser.getText();
                if (!LocationFormatter.isEmpty(text))
                {
                  address.setSubAdminArea(text);
                  adminArea = UrlUtil.appendIfAbsent(adminArea, text, ", ");
                }
              }
            }
            else if (parser.getName().equals("state"))
            {
              parser.getAttributeValue(null, "code");
              if (parser.next() == 4)
              {
                String text = parser.getText();
                if (!LocationFormatter.isEmpty(text))
                {
                  address.setAdminArea(text);
                  adminArea = UrlUtil.appendIfAbsent(adminArea, text, ", ");
                }
              }
            }
            else if (parser.getName().equals("country"))
            {
              // The country code comes from the tag's attribute, and the country name from its
              // text.
              String code = parser.getAttributeValue(null, "code");
              if (!LocationFormatter.isEmpty(code))
                address.setCountryCode(code);
              if (parser.next() == 4)
              {
                country = parser.getText();
                if (!LocationFormatter.isEmpty(country))
                  address.setCountryName(country);
              }
            }
        }
      }

      
    }
    catch (Exception e)
    {
      // Any exception ends the parse; addresses added before it stay in the list.
      Logger.debugThrowable("@_13_1_@", e);
    }
    
  }
}
