/*
 * Mutable holder for one batch of scan data: two counters, a cell buffer and an AP buffer, ApEntry
 * values keyed by Long id, and the TaskRequest location. toString joins the fields with '@' inside
 * braces and prints 0.0 for both coordinates when location is null.
 */
package com.amap.location.scan.model;

import com.amap.location.support.model.location.TaskRequest;

import java.util.HashMap;

public class ScanBatch {
	public int size = 0;
	public HashMap<Long, ApEntry> cellsById = new HashMap<Long, ApEntry>();
	public int total = 0;
	public StringBuilder apBuffer = new StringBuilder();
	public StringBuilder cellBuffer = new StringBuilder();
	public TaskRequest location;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append(size).append("@");
		sb.append(cellBuffer).append("@");
		sb.append(total).append("@");
		sb.append(apBuffer).append("@");
		sb.append(location != null ? location.getLatitude() : 0.0).append("@");
		sb.append(location != null ? location.getLongitude() : 0.0).append("@");
		sb.append(cellsById.toString()).append('}');
		return sb.toString();
	}

}
