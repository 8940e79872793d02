package com.amap.location.scan.model;

import com.amap.location.support.model.location.TaskRequest;

public class ScanRecord2 {
	public boolean valid;
	public String mac;
	public long scanTime;
	public int rssi;
	public int channel;
	public int frequency;
	public int count;

	public boolean dirty = false;
	public long timestamp;
	public TaskRequest position;

	public ScanRecord2(boolean valid, String mac, long scanTime, int rssi,
			int channel, int frequency, int count) {
		super();
		this.valid = valid;
		this.mac = mac;
		this.scanTime = scanTime;
		this.rssi = rssi;
		this.channel = channel;
		this.frequency = frequency;
		this.count = count;
	}

	/**
	 * Fields joined with '@' inside braces; scanTime and frequency are left out, and a null
	 * position prints 0.0 for both coordinates.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append(valid).append("@");
		sb.append(mac).append("@");
		sb.append(rssi).append("@");
		sb.append(channel).append("@");
		sb.append(count).append("@");
		sb.append(dirty).append("@");
		sb.append(timestamp).append("@");
		sb.append(position != null ? position.getLatitude() : 0.0).append("@");
		sb.append(position != null ? position.getLongitude() : 0.0).append('}');
		return sb.toString();
	}
	
	
}
