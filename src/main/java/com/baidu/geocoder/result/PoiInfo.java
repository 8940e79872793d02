/*
 * Holds one point of interest from a reverse geocode reply. Strings default to null and numbers to
 * 0.0 until a setter fills them. ReverseGeocodeResult builds one per non-null entry of the reply's
 * pois array and sets only the fields whose keys are present, so a getter's result may still be
 * the default.
 */
package com.baidu.geocoder.result;

public class PoiInfo {
	private String name = null;
	private String address = null;
	private String tag = null;
	private String postcode = null;// 邮编
	private String uid = null;// poi uid
	
	/**
	 * Parsed from the entry's distance text; stays 0.0 when the key is absent.
	 */
	private double distance = 0.0;
	/**
	 * Set together with pointY, and only when the entry carries a point object.
	 */
	private double pointX = 0.0;
	private double pointY = 0.0;
	
	public PoiInfo() {}

	public String getName() {
		return name;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setPointX(double pointX) {
		this.pointX = pointX;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTag() {
		return tag;
	}

	public void setPointY(double pointY) {
		this.pointY = pointY;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public double getDistance() {
		return distance;
	}

	public double getPointX() {
		return pointX;
	}


	public double getPointY() {
		return pointY;
	}

}
