/*
 * CDMA cell holding sid, nid, bid and integer latitude and longitude, on top of the fields shared
 * through CellBase.
 */
package com.amap.location.support.model.cell;

import java.io.Serializable;

/**
 * 基站数据模型
 *
 */
public class CdmaCell extends CellBase implements Serializable {

	public int sid = 0;
	public int nid = 0;
	public int bid = 0;
	public int latitude;
	public int longitude;
	public CdmaCell() {
		
	}
	
	public CdmaCell(boolean main, boolean newapi){
		super(main, newapi);
	}
	
	/**
	 * sid must be 1 to 32767, and nid and bid 0 to 65535. Because sid defaults to 0, a freshly
	 * built cell is invalid until sid is set.
	 */
	@Override
	public boolean isValid() {
		if (sid <= 0 || sid > 32767 || nid < 0 || nid > 65535
				|| bid < 0 || bid > 65535) {
			return false;
		}
		return true;
	}

	/**
	 * The key is "2#sid#nid#bid"; for example sid 13824, nid 2 and bid 40 give "2#13824#2#40".
	 * mcc, mnc and position are not part of it.
	 */
	@Override
	public String buildKey() {
		StringBuilder builder = new StringBuilder();
		builder.append("2#")
			.append(sid).append("#")
			.append(nid).append("#")
			.append(bid);
		return builder.toString();
	}

	/**
	 * copyFrom carries the base fields first, then the CDMA fields are set, so the result shares
	 * no mutable state with this cell.
	 */
	@Override 
	public CellBase copy() {
		CdmaCell cdmaCell = new CdmaCell(main, newApi);
		cdmaCell.copyFrom(this);
		
		cdmaCell.sid = sid;
		cdmaCell.nid = nid;
		cdmaCell.bid = bid;
		cdmaCell.latitude = latitude;
		cdmaCell.longitude = longitude;
		return cdmaCell;
	}

	@Override
	public String toString() {
		return "AmapCellCdma{" +
				"sid=" + sid +
				", nid=" + nid +
				", bid=" + bid +
				", latitude=" + latitude +
				", longitude=" + longitude +
				", mcc='" + mcc + '\'' +
				", mnc='" + mnc + '\'' +
				", signalStrength=" + signalStrength +
				", asuLevel=" + asuLevel +
				", lastUpdateSystemMills=" + lastUpdateSystemMills +
				", lastUpdateUtcMills=" + lastUpdateUtcMills +
				", age=" + age +
				", main=" + main +
				", newApi=" + newApi +
				'}';
	}
}
