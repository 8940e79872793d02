/*
 * Holds one GPS fix. It carries an Android Location with its timestamp and status, plus satellite
 * counts that callers may change, and formats them as bracketed text for logs.
 */
package com.tencent.nlp_base.gps;

import android.location.Location;

public final class GpsInfo {
  public final long gpsTime; // 时间戳
  public int visibleSatelliteNum; // 可见的卫星数量
  public int usedSatelliteNum; // 有效的卫星数量
  public int gpsStatus; // GPS状态
  public final Location location;


  /**
   * Both satellite counts are not set here and stay 0 until a caller assigns them.
   */
  public GpsInfo(Location location, long gpsTime, int gpsStatus) {
     this.location = location;
     this.gpsTime = gpsTime;
     this.gpsStatus = gpsStatus;
  }

  @Override
  public final String toString() {
    return 
      "TxGpsInfo [location="
      + location
     + ", gpsTime="
    + gpsTime
		  + ", visbleSatelliteNum=" + visibleSatelliteNum
		  + ", usedSatelliteNum=" + usedSatelliteNum
		  + ", gpsStatus=" + gpsStatus
      + "]";
  }
}
