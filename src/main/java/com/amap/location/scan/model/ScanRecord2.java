/*
 * Public-field record for one entry named by originId and id, with integer lat and lng, accuracy
 * and confidence, plus a dirty flag, a timestamp and a TaskRequest position.
 */
package com.amap.location.scan.model;

import com.amap.location.support.model.location.TaskRequest;

public class ScanRecord2 {
	public boolean valid;
	public String originId;
	public long id;
	public int lat;
	public int lng;
	public int accuracy;
	public int confidence;

	/**
	 * Only the constructor's seven arguments are set on creation; dirty starts false, timestamp 0
	 * and position null until a caller assigns them.
	 */
	public boolean dirty = false;
	public long timestamp;
	public TaskRequest position;

	public ScanRecord2(boolean valid, String originId, long id, int lat,
			int lng, int accuracy, int confidence) {
		super();
		this.valid = valid;
		this.originId = originId;
		this.id = id;
		this.lat = lat;
		this.lng = lng;
		this.accuracy = accuracy;
		this.confidence = confidence;
	}

	/**
	 * Fields joined with '@' inside braces; id and accuracy are left out, and a null
	 * position prints 0.0 for both coordinates.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append(valid).append("@");
		sb.append(originId).append("@");
		sb.append(lat).append("@");
		sb.append(lng).append("@");
		sb.append(confidence).append("@");
		sb.append(dirty).append("@");
		sb.append(timestamp).append("@");
		sb.append(position != null ? position.getLatitude() : 0.0).append("@");
		sb.append(position != null ? position.getLongitude() : 0.0).append('}');
		return sb.toString();
	}
	
	
}
