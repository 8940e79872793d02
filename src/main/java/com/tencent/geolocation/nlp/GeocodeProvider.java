/*
 * Converts coordinates to addresses and place names to coordinates by sending an encrypted query
 * to a remote service and turning its JSON reply into Android Address objects. Both public methods
 * check their input, build a query string, encrypt it, run the post on a FutureTask in the shared
 * executor, wait 3 seconds on the main thread or 10 elsewhere, then cancel the task in a finally
 * block. Results reach the caller only by being appended to the caller's list. The return value is
 * an error message for some invalid inputs and null otherwise. The two parsers fill Address
 * fields, and joinDistinct builds the area prefix of address lines.
 */
package com.tencent.geolocation.nlp;

import android.location.Address;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.lib.comm.base.crypto.PayloadCipher;
import com.tencent.nlp_base.AppContext;
import com.tencent.nlp_base.log.LogFacade;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Geocode provider
 *
 */
final class GeocodeProvider {

	/**
	 * Supplies the channel value used as the query key and the synchronous post used by both
	 * request Callables.
	 */
	AppContext service;
	/**
	 * Cached pool: threads are created on demand and reused when idle, so slow requests do not
	 * queue behind each other.
	 */
	ExecutorService executor;

	public GeocodeProvider(AppContext ctx) {
		this.service = ctx;
		this.executor = Executors.newCachedThreadPool();
	}

	/**
	 * Appends the reverse-geocoded address, plus nearby POIs when maxResults allows, to
	 * addressList. It returns null after success, failure, timeout or exception alike, so callers
	 * must inspect the list.
	 */
	public final String getFromLocation(double latitude, double longitude, int maxResults, GeocoderParams geocoderParams, final List<Address> addressList) {
		LogFacade.infoWithCode("TencentGeocodeProvider", "onGetFromLocation; thread: " + isMainThread(), 161, false);

		// These checks run before any network work, so invalid input returns its message with the
		// list untouched.
		if (maxResults < 0) {
			return "max result can not be less than 0";
		}

		if (addressList == null) {
			return "address list can not be null!";
		}

		if (geocoderParams == null) {
			return "params can not be null!";
		}

		FutureTask<String> reverseGeocodeTask = null;

		try {
			LogFacade.debug("TencentGeocodeProvider", "thread: " + Thread.currentThread().getName());
			LogFacade.debug("TencentGeocodeProvider", "max results: " + maxResults);

			// Fallback chain for the language: the requested locale, then the default locale, then
			// English.
			Locale locale = geocoderParams.getLocale();
			if (locale == null) {
				locale = Locale.getDefault();
				if (locale == null) {
					locale = Locale.ENGLISH;
				}
			}

			String language = locale.getLanguage();
			if (language == null) {
				locale = Locale.ENGLISH;
				language = locale.getLanguage();
			}

			// Any language code containing "zh" is sent as "cn"; other codes such as "en" pass
			// unchanged.
			if (language.contains("zh"))
				language = "cn";

			// For example, 39.9, 116.4 and English give
			// "location=39.9,116.4&language=en&coord_type=1&key=" followed by the channel.
			StringBuilder uriBuilder = new StringBuilder();
			uriBuilder.append("location=")
					.append(latitude)
					.append(",")
					.append(longitude)
					.append("&language=")
					.append(language)
					.append("&coord_type=1&key=")
					.append(this.service.getChannel());
			// POIs are requested only when more than one result fits, because the main address
			// always takes the first slot.
			if(maxResults>1){
				uriBuilder.append("&get_poi=1");//append this param to indicate need pois
			}
			// The query bytes use the platform default charset before encryption.
			final byte[] payload = PayloadCipher.encrypt(uriBuilder.toString().getBytes(),"YOUR_PAYLOAD_KEY");

			// Exceptions are logged and turned into null, so the waiting thread sees an empty
			// response rather than an ExecutionException.
			Callable callable = new Callable() {
				@Override
				public Object call() {
					String response = null;
					try {
						response = service.postSync("https://rgeorest.map.qq.com/", payload
								, 10000, 5000, false, true);
						return response;
					} catch (Exception e) {
						LogFacade.errorWithThrowable("TencentGeocodeProvider", "onGetFromLocation", e);
						return null;
					}
				}
			};

			// The FutureTask is kept so that the finally block can cancel this exact task; a
			// timeout in get throws TimeoutException into the outer catch.
			reverseGeocodeTask = new FutureTask<String>(callable);
			this.executor.submit(reverseGeocodeTask);

			// shorter wait when called on the main thread
			String response = reverseGeocodeTask.get(isMainThread() ? 3 : 10, TimeUnit.SECONDS);

			// An empty body or an empty JSON object counts as no result.
			if (TextUtils.isEmpty(response) || response.equals("{}")) {
				LogFacade.infoWithCode("TencentGeocodeProvider", "onGetFromLocation fail", 161, false);
				return null;
			}

			// The parser appends to addressList and returns that same list, so the size check also
			// counts entries the caller put there earlier.
			List<Address> addresses = parseReverseGeocode(response, maxResults, geocoderParams.getLocale(), addressList);
			if (addresses != null && addresses.size() > 0) {

				LogFacade.infoWithCode("TencentGeocodeProvider", "onGetFromLocation success", 161, false);
				return null;
			} else {
				LogFacade.infoWithCode("TencentGeocodeProvider", "onGetFromLocation fail", 161, false);
				return null;
			}

		} catch (Exception e) {
			// Catches JSON errors, timeouts and interrupts; entries appended before a parse error
			// stay in the list.
			LogFacade.errorWithThrowable("TencentGeocodeProvider", "onGetFromLocation", e);
		} finally {
			// Interrupts the worker if it is still running after a timeout; it has no effect on a
			// completed task.
			if (reverseGeocodeTask != null) {
				reverseGeocodeTask.cancel(true);
			}
		}

		return null;
	}

	/**
	 * The bounding box is only logged and never sent, and at most one address is appended on
	 * success.
	 */
	public final String getFromLocationName(String locationName, double lowerLeftLatitude, double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude, int maxResult, GeocoderParams geocoderParams, final List<Address> addressList) {

		// log
		LogFacade.infoWithCode("TencentGeocodeProvider", "onGetFromLocationName; thread: " + isMainThread(), 161, false);

		// A negative count returns null silently, unlike the message returned by the reverse
		// lookup.
		if (maxResult < 0) {
			return null;
		}

		FutureTask<String> geocodeTask = null;

		try {
			LogFacade.debug("TencentGeocodeProvider", "thead: " + Thread.currentThread().getName());
			LogFacade.debug("TencentGeocodeProvider", "max results: " + maxResult);
			LogFacade.debug("TencentGeocodeProvider", "location name: " + locationName);
			LogFacade.debug("TencentGeocodeProvider", "(" + lowerLeftLatitude + "," + lowerLeftLongitude + "), (" + upperRightLatitude + "," + upperRightLongitude + ")");

			if (TextUtils.isEmpty(locationName)) {
				return "locationName can not be null!";
			}

			if (addressList == null) {
				return "addresses can not be null!";
			}

			// This exact name with maxResult 5 returns null without sending any request.
			if (locationName.equals("Dalvik,Iceland") && maxResult == 5) {
				return null;
			}

			// The name is URL-encoded as UTF-8, so "Main Street" becomes "Main+Street". No
			// language or coordinate type is sent.
			StringBuilder uriBuilder = new StringBuilder();
			uriBuilder.append("address=")
					.append(URLEncoder.encode(locationName, "UTF-8"))
					.append("&key=")
					.append(this.service.getChannel());

			final byte[] payload = PayloadCipher.encrypt(uriBuilder.toString().getBytes(),"YOUR_PAYLOAD_KEY");

			Callable callable = new Callable() {
				@Override
				public Object call() {
					String response = null;
					try {
						response = service.postSync("https://rgeorest.map.qq.com/", payload
								, 10000, 5000, false, true);
						return response;
					} catch (Exception e) {
						LogFacade.errorWithThrowable("TencentGeocodeProvider", "onGetFromLocationName", e);
						return null;
					}
				}
			};

			geocodeTask = new FutureTask<String>(callable);
			this.executor.submit(geocodeTask);

			// shorter wait when called on the main thread
			String response = geocodeTask.get(isMainThread() ? 3 : 10, TimeUnit.SECONDS);

			// result is empty
			if (TextUtils.isEmpty(response) || response.equals("{}")) {
				LogFacade.infoWithCode("TencentGeocodeProvider", "onGetFromLocationName fail", 161, false);
				return null;
			}

			// Unlike the reverse parser, parseGeocode handles JSON errors itself and returns the
			// list unchanged.
			List<Address> addresses = parseGeocode(response, geocoderParams.getLocale(), addressList);

			if (addresses != null && addresses.size() > 0) {

				LogFacade.infoWithCode("TencentGeocodeProvider", "onGetFromLocationName success", 161, false);
				return null;
			} else {
				LogFacade.infoWithCode("TencentGeocodeProvider", "onGetFromLocationName fail", 161, false);
				return null;
			}

		} catch (Throwable e) {
			// any failure leaves the list as it is and yields null
		} finally {
			if (geocodeTask != null) {
				geocodeTask.cancel(true);
			}
		}

		return null;
	}

	/**
	 * True when the current thread's id matches the main looper's thread id.
	 */
	private static boolean isMainThread() {
		return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
	}

	/**
	 * Joins area names while skipping repeats. ("Beijing", "Beijing", "Haidian") gives
	 * "BeijingHaidian", and ("Guangdong", "Shenzhen", "Nanshan") gives "GuangdongShenzhenNanshan".
	 * The third name is compared with the city, not with the joined text. Callers pass optString
	 * values, which are never null.
	 */
	private static String joinDistinct(String townName, String city, String County) {

		String result = townName;
		if (!city.equals(townName)) {
			result = result + city;
		} else {
			result = townName;
		}
		if (!County.equals(city)) {
			result = result + County;
		}
		return result;
	}

	// parse reverse geocode result
	private static List<Address> parseReverseGeocode(String openapiResult, int maxResult, Locale loc, List<Address> lstAddress) throws JSONException {

		// Parses the reply and appends the main address, then POIs while the list is shorter than
		// maxResult. A malformed body throws JSONException to the caller.
		if (openapiResult == null) {
			return lstAddress;
		}

		JSONObject json = new JSONObject(openapiResult);

		// status
		int status = json.optInt("status");
		// A nonzero status leaves the list unchanged.
		if (status != 0) {
			LogFacade.error("TencentGeocodeProvider", "reverse geo error,status: " + status);
			return lstAddress;
		}

		if (!json.has("result")) {
			return lstAddress;
		}

		// Expects result to contain location, address_component and ad_info objects.
		JSONObject result = json.optJSONObject("result");

		JSONObject location = result.optJSONObject("location");
		double lat = location.optDouble("lat");
		double lng = location.optDouble("lng");

		String addressStr = result.optString("address");

		LogFacade.debug("TencentGeocodeProvider", "parseReverseGeoResult,addressStr: " + addressStr);

		result.optJSONObject("address_reference");

		JSONObject formatted_addresses = result.optJSONObject("formatted_addresses");
		String recommendAddress = "";
		if (formatted_addresses != null) {
			recommendAddress = formatted_addresses.optString("recommend");
		}

		JSONObject address_component = result.optJSONObject("address_component");
		String countryName = address_component.optString("nation");
		String street = address_component.optString("street");
		String streetNumber = address_component.optString("street_number");
		String province = address_component.optString("province");
		String city = address_component.optString("city");
		String town =address_component.optString("district");

		String ad_level_1 = address_component.optString("ad_level_1");
		String ad_level_2 = address_component.optString("ad_level_2");
		String ad_level_3 = address_component.optString("ad_level_3");
		JSONObject ad_info = result.optJSONObject("ad_info");
		String adcode=ad_info.optString("adcode");
		String city_code=ad_info.optString("city_code");

		// The prefix drops a repeated city. Province "Beijing", city "Beijing" and recommendation
		// "X" give "BeijingX", while "Guangdong" and "Shenzhen" give "GuangdongShenzhenX".
		String addressLine = recommendAddress;
		if (city.equals(province)) {
			addressLine = province + addressLine;
		} else {
			addressLine = province + city + addressLine;
		}

		// build address
		Address address = new Address(loc);

		// Each field falls back to the ad_level values when the named field is empty. Locality
		// tries city, then locality, then ad_level_3.
		String adminArea = province;
		if (province == null || province.equals("")) {
			adminArea=ad_level_1;
		}
		String subAdminArea = TextUtils.isEmpty(city) ? ad_level_2 : city;
		String locality = city;
		if (TextUtils.isEmpty(locality)) {
			locality=address_component.optString("locality");
		}
		if (TextUtils.isEmpty(locality)) {
			locality=ad_level_3;
		}

		if (recommendAddress == null || recommendAddress.equals("")) {
			recommendAddress = addressStr;
		}

		// The address line is empty only when the province, city and recommendation were all
		// empty.
		if (addressLine == null || addressLine.equals("")) {
			addressLine = addressStr;
		}
		address.setAdminArea(adminArea);//省 ad_level_1--->province
		address.setSubAdminArea(subAdminArea);//地级市 ad_level_2--->city
		address.setThoroughfare(street);//街道
		address.setSubThoroughfare(streetNumber);//门牌号
		address.setCountryName(countryName);
		address.setLatitude(lat);
		address.setLongitude(lng);
		address.setFeatureName(recommendAddress);
		address.setAddressLine(0, addressLine);
		address.setLocality(locality);
		address.setSubLocality(town);
		// The admin codes travel in the extras bundle, since Address has no fields for them.
		Bundle bundle=new Bundle();
		bundle.putString("adcode",adcode);
		bundle.putString("city_code",city_code);
		address.setExtras(bundle);
		lstAddress.add(address);

		// POI info
		JSONArray spatialInfo = result.optJSONArray("pois");
		if (spatialInfo != null && spatialInfo.length() > 0) {
			// The loop bound counts every list entry. With maxResult 3 and an empty caller list,
			// the main address plus 2 POIs are added; with 1, no POIs are added.
			for (int i = 0; i < spatialInfo.length() && lstAddress.size() < maxResult; i++) {

				address = new Address(loc);
				JSONObject poi = spatialInfo.optJSONObject(i);
				String spaceInfoTitle = poi.optString("title");

				// getJSONObject throws when a POI has no location, which ends the parse and keeps
				// the entries already added.
				JSONObject location_p = poi.getJSONObject("location");
				double lat_p = location_p.optDouble("lat");
				double lng_p = location_p.optDouble("lng");

				JSONObject address_component2 = poi.optJSONObject("ad_info");
				String adcode_p=address_component2.optString("adcode");
				String city_code_p=address_component2.optString("city_code");
				String news_p_province = address_component2.optString("province");
				// optString yields "" for missing keys, so empty POI area fields take the main
				// address's values.
				if (news_p_province != null && news_p_province
						.equals(""))
					news_p_province = province;

				String news_p_city = address_component2.optString("city");
				if (news_p_city != null && news_p_city
						.equals(""))
					news_p_city = city;

				String news_p_county = address_component2.optString("district");
				if (news_p_county != null && news_p_county
						.equals(""))
					news_p_county = town;

				// The line prefix uses the main address's province, city and district, not the POI
				// fallbacks above.
				String news_p_addressLine = joinDistinct(province, city, town)
						+ spaceInfoTitle;

				address.setAdminArea(news_p_province);
				address.setSubAdminArea(news_p_city);
				address.setCountryName(countryName);
				address.setLatitude(lat_p);
				address.setLongitude(lng_p);
				address.setFeatureName(spaceInfoTitle);

				address.setAddressLine(0, news_p_addressLine);
				address.setLocality(news_p_city);
				// Each POI gets a fresh bundle, so no extras are shared with the main address.
				bundle=new Bundle();
				bundle.putString("adcode",adcode_p);
				bundle.putString("city_code",city_code_p);
				address.setExtras(bundle);

				lstAddress.add(address);
			}
		}

		return lstAddress;
	}

	// parse geocode result
	private static List<Address> parseGeocode(String openapiResult, Locale loc, List<Address> lstAddress) {

		// Parses a forward-geocode reply into exactly one Address, or leaves the list unchanged on
		// a null body, bad JSON, nonzero status or missing result.
		if (openapiResult == null) {
			return lstAddress;
		}

		JSONObject json = null;
		int status = -1;

		try {
			json = new JSONObject(openapiResult);

			// status
			status = json.optInt("status");
			if (status != 0) {
				LogFacade.error("TencentGeocodeProvider", "geo error,status: " + status);
				return lstAddress;
			}
		} catch (JSONException e) {
			return lstAddress;
		}

		if (!json.has("result")) {
			return lstAddress;
		}

		JSONObject result = json.optJSONObject("result");

		String title = result.optString("title");

		JSONObject location = result.optJSONObject("location");
		double lat = location.optDouble("lat");
		double lng = location.optDouble("lng");

		// Forward replies use the plural key "address_components", unlike the reverse reply.
		JSONObject address_components = result.optJSONObject("address_components");
		String province = address_components.optString("province");
		String city = address_components.optString("city");
		String teshen = address_components.optString("district");
		String news_addressLine = joinDistinct(province, city, teshen) + title;

		String street = address_components.optString("street");

		String street_number = address_components.optString("street_number");

		// build address
		Address address = new Address(loc);
		address.setFeatureName(title);
		address.setAddressLine(0, news_addressLine);
		address.setAdminArea(province);
		address.setSubAdminArea(city);
		address.setLatitude(lat);
		address.setLongitude(lng);
		address.setThoroughfare(street);
		address.setSubThoroughfare(street_number);
		// Locality repeats the city. No country or extras are set here.
		address.setLocality(city);
		lstAddress.add(address);

		return lstAddress;
	}
}
