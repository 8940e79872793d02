/*
 * Mutable holder for one access point of a scan; toString joins key, mac, rssi, valid, count,
 * position, accuracy and stale with @ inside braces for log lines.
 */
package com.amap.location.scan.model;

/**
 * One access point of a scan as the offline engine sees it: its cache id and signal, and, once
 * found in the cache (valid), its stored position (micro-degrees), accuracy and confidence.
 */
public class ApEntry {
	public long key;
	public long mac;
	public int rssi;
	public boolean valid;
	public int count;
	public int latitude;
	public int longitude;
	public int accuracy;
	public long timestamp;
	public boolean stale;

	@Override
	public String toString() {
		return "{" + key + "@" + mac + "@" + rssi + "@" + valid + "@" + count + "@" + latitude + "@" + longitude
				+ "@" + accuracy + "@" + stale + "}";
	}
}
