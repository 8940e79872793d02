/*
 * Turns a reverse geocoding JSON reply into public fields. parseFromJson checks the status, then
 * reads the result object's address parts, location and pois list into this object in place. Only
 * pois is emptied before it is refilled, and only when a pois array is read, so call clear()
 * before reusing an instance for another reply. A false return can still leave fields partly
 * filled from the reply.
 */
package com.baidu.geocoder.result;

import android.text.TextUtils;

import com.baidu.location.crypto.DebugFlags;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反向Geo查询的结果。
 */

public class ReverseGeocodeResult {
	
	/**
	 * Empty by default; parseFromJson builds a fallback from country, country code, province and
	 * city when the reply has no formatted_address.
	 */
	public String address = "";	// 结构化的地址字符串
	public String description = "";
	
	public String cityCode = "";	// 城市code	
	public double longitude = 0;	// 经度
	public double latitude = 0;		// 纬度
	public String country = "";		// 国家
	public String countryCode =  "";// 国家code
	public String province = "";	// 省(直辖市)
	public String city = "";		// 市
	public String district = "";	// 区（县）
	public String street = "";		// 街道
	public String streetNumber = "";// 门牌号
	public String business = "";	// 当地商业街

	/**
	 * Each PoiInfo corresponds to one non-null entry of the reply's pois array, in array order.
	 */
	public ArrayList<PoiInfo> pois = new ArrayList<PoiInfo>();// poi的信息

	private static final String TAG = "PoiDetail";

	public ReverseGeocodeResult() {}
	
	/**
	 * 清除结果的内容。
	 */
	public void clear() {
		// Restores the same defaults the field declarations give, so a reused instance parses as
		// if new.
		address = "";
		description = "";
		
		cityCode = "";	// 城市code
		longitude = 0;	// 经度
		latitude = 0;	// 纬度
		country = "";	// 国家
		countryCode =  "";// 国家code
		province = "";	// 省(直辖市)
		city = "";		// 市
		district = "";	// 区（县）
		street = "";	// 街道
		streetNumber = "";// 门牌号
		business = "";	// 当地商业街
		
		pois.clear();
	}
	
	/**
	 * Returns true only when status is absent or "0", a result object is read, and province or
	 * city is non-empty; a JSONException while reading the result makes it false.
	 */
	public boolean parseFromJson(JSONObject jsonObject) {
		if (jsonObject == null || jsonObject.length() == 0 || jsonObject.equals("")) {
			DebugFlags.log("parseGeoContent(), jsonObject is null, return false.");
			return false;
		}

		// 获得反向GEO返回的状态。表明是否正常的返回结果。
		String toastString = "";
		try {
			if (jsonObject.has("status")) {
				String str = jsonObject.getString("status");
				if (!str.equals("0")) {
					toastString = "parseGeoContent(),解析反GEO的内容异常....status=" + str;
					DebugFlags.log(toastString);
					return false;
				}
			}
		} catch (JSONException e) {
			// A status that can't be read is only logged, and parsing goes on as if status were
			// absent.
			String temp = e.getMessage();
			DebugFlags.log("parseGeoContent() json exception. msg: " + temp);
		}
		
		// 获得详细的查询结果信息
		try {
			JSONObject resultObj = jsonObject.getJSONObject("result");
			if (resultObj == null) {
				DebugFlags.log("parseGeoContent(),with out result, resultObj is null. ");
				return false;
			}
			if (resultObj.has("formatted_address")) {
				address = resultObj.getString("formatted_address");
			}
			
			if (resultObj.has("cityCode")) {
				cityCode = resultObj.getString("cityCode");
			}
		
			// address component
			if (resultObj.has("addressComponent")) {
				JSONObject addrComponent = resultObj.getJSONObject("addressComponent");
				if (addrComponent != null) {
					if (addrComponent.has("country_code")) {
						countryCode = addrComponent.getString("country_code");
					}
					if (addrComponent.has("city")) {
						city = addrComponent.getString("city");
					}
					if (addrComponent.has("district")) {
						district = addrComponent.getString("district");
					}
					if (addrComponent.has("province")) {
						province = addrComponent.getString("province");
					}
					if (addrComponent.has("street")) {
						street = addrComponent.getString("street");
					}
					if (addrComponent.has("street_number")) {
						streetNumber = addrComponent.getString("street_number");
					}
					if (addrComponent.has("country")) {
						country = addrComponent.getString("country");
					}
				} else {
					DebugFlags.log("parseGeoContent(), without addressComponent.");
				}
			}
			
			// At least one of province or city is required; a reply with neither is rejected even
			// when formatted_address was present, though the fields read so far stay set.
			if ((province == null || province.length()==0) && (city == null || city.length() == 0)) {
				DebugFlags.log("parseGeoContent(), ------ province and city are empty, return false");
				return false;
			}
			
			if (TextUtils.isEmpty(address)) {
				// Example: country "China", countryCode "CN", province "P", city "C" gives
				// "China(CN)_P_C"; an empty province or city adds no separator.
				address = this.country + "(" + this.countryCode + ")";
				if (!TextUtils.isEmpty(province)) {
					this.address = this.address + "_" + this.province;
				}
				if (!TextUtils.isEmpty(city)) {
					this.address = this.address + "_" + this.city;
				}
			}
			
			// business信息
			if (resultObj.has("business")) {
				business = resultObj.getString("business");
			}
			
			// 地址点的经纬度
			if (resultObj.has("location")) {
				JSONObject pointObj = resultObj.getJSONObject("location");
				if (pointObj != null && pointObj.has("lng")) {
					String strLon = pointObj.getString("lng");
					strLon.trim();
					// Double.parseDouble throws NumberFormatException on text that isn't a number,
					// which the JSONException catch does not handle, so the exception leaves
					// parseFromJson.
					this.longitude = Double.parseDouble(strLon);
				}
				
				if (pointObj != null && pointObj.has("lat")) {
					String strLat = pointObj.getString("lat");
					strLat.trim();
					this.latitude = Double.parseDouble(strLat);
				}
			}
			
			// poi信息。
			if (resultObj.has("pois")) {
				 JSONArray poisArray = resultObj.getJSONArray("pois");
				 if (poisArray != null) {
					 int len = poisArray.length();
					 // The list is cleared only here, so a reply without a pois key keeps the
					 // previous list.
					 pois.clear();
					 double tempPt;
					 tempPt = 0;
					 double pointX = 0.0;
					 double pointY = 0.0;
					 for (int i=0; i<len; i++) {
						 PoiInfo detailInfo = new PoiInfo();
						 JSONObject poiObj = poisArray.getJSONObject(i);
						 // Null entries are not added, so pois can end up shorter than the array.
						 if (poiObj != null) {
							if (poiObj.has("name")) {
								detailInfo.setName(poiObj.getString("name"));
							}
							if (poiObj.has("addr")) {
								detailInfo.setAddress(poiObj.getString("addr"));
							}
							if (poiObj.has("")) {
								detailInfo.setTag(poiObj.getString(""));
							}
							if (poiObj.has("zip")) {
								detailInfo.setPostcode(poiObj.getString("zip"));
							}
							if (poiObj.has("uid")) {
								detailInfo.setUid(poiObj.getString("uid"));
							}
							if (poiObj.has("distance")) {
								// The value is read as text and then parsed, so distance works
								// whether the reply gives it as a number or as a string.
								tempPt = Double.parseDouble(poiObj.getString("distance"));
								detailInfo.setDistance(tempPt);
							}
							
							if (poiObj.has("point")) {
								JSONObject ptObj = poiObj.getJSONObject("point");
								if (ptObj != null && ptObj.has("")) {
									tempPt = Double.parseDouble(ptObj.getString(""));
									pointX = tempPt;
								}
								if (ptObj != null && ptObj.has("")) {
									tempPt = Double.parseDouble(ptObj.getString(""));
									pointY = tempPt;
								}
								detailInfo.setPointX(pointX);
								detailInfo.setPointY(pointY);
							}
							this.pois.add(detailInfo);
						 }
					 }
				 } else {
					 DebugFlags.log("parseGeoContent(), with out pois.");
				 }
			}
		} catch (JSONException e) {
			e.printStackTrace();
			DebugFlags.log("parseGeoContent(), parse the result json exception.");
			// getJSONObject throws when the key is absent, so a reply without a result object ends
			// up here and returns false.
			return false;
		} 
		return true;
	}

}
