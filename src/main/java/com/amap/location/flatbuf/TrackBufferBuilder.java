/*
 * Serializes one fix and its satellite list into a byte array using the shared builder and a
 * 500-byte buffer. buildTrack resets the builder and first writes the location, including its mock
 * value, and the point vector. It then writes a TrackTable root holding both offsets and the phone
 * type. Any thrown failure, including one from a null point list, is logged and yields null.
 */
package com.amap.location.flatbuf;

import com.amap.location.collect.schema.table.LocationTable;
import com.amap.location.collect.schema.table.TrackPointTable;
import com.amap.location.collect.schema.table.TrackTable;
import com.amap.location.support.log.Logger;
import com.amap.location.support.model.location.ScanRequestImpl;
import com.amap.location.support.model.scan.ScanPoint;

import java.util.List;

public class TrackBufferBuilder extends AbstractBufferBuilder {

  public TrackBufferBuilder() {
    super(500);
  }

  public byte[] buildTrack(ScanRequestImpl gpsLocation, List<ScanPoint> trackPoints,
                           byte phoneType) {
    reset();

    byte[] track = null;
    try {
      int locOffset = writeLocation(gpsLocation);
      int tpsOffset = writeTrackPoints(trackPoints);

      int offset = TrackTable.create(builder, locOffset, tpsOffset, phoneType);
      builder.h(offset);

      track = builder.f();
    } catch (Throwable e) {
      Logger.debugThrowable("trackbld", e);
    }

    return track;
  }

  private int writeLocation(ScanRequestImpl gpsLocation) {
    long gpsTime = gpsLocation.getGpsTime();
    long time = gpsLocation.getTime();
    int lat = (int) (gpsLocation.getLatitude() * 1000000.0D);
    int lon = (int) (gpsLocation.getLongitude() * 1000000.0D);
    int acc = (int) gpsLocation.getAccuracy();
    int alt = (int) gpsLocation.getAltitude();
    int spd = (int) gpsLocation.getSpeed();
    short dir = (short) (int) gpsLocation.getDirection();
    byte type = (byte) gpsLocation.getType();
    // Unlike FpsBufferBuilder's location, this one also stores the mock value, through
    // createWithMock.
    short mock = gpsLocation.getMock();
    return LocationTable.createWithMock(builder, time, gpsTime, lat, lon, acc, alt, spd, dir, type,
        mock);
  }

  private int writeTrackPoints(List<ScanPoint> points) {
    int tpLen = points.size();
    int[] tpOffsets = new int[tpLen];
    for (int i = 0; i < tpLen; i++) {
      ScanPoint point = points.get(i);
      byte svid = (byte) point.svid;
      // Float readings are rounded to the nearest whole number before narrowing: cn0 35.6 becomes
      // 36 and azimuth 270.4 becomes 270. An svid above 127 wraps when cast to byte.
      byte cn0 = (byte) Math.round(point.cn0);
      byte elevation = (byte) Math.round(point.elevation);
      short azimuth = (short) Math.round(point.azimuth);
      byte isMain = (byte) (point.usedInFix ? 0x01 : 0x00);
      int offset = TrackPointTable.create(builder, svid, cn0, elevation, azimuth, isMain);
      tpOffsets[i] = offset;
    }
    return TrackTable.createPointsVector(builder, tpOffsets);
  }
}
