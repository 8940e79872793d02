/*
 * Builds two kinds of byte array in a 5120-byte buffer: an upload envelope and a device-info
 * table. buildUpload writes a ready-made info blob, each record's type and data, and an optional
 * request body into one UploadTable. buildInfo gathers DeviceInfo strings and ids into a
 * DeviceInfoTable.
 */
package com.amap.location.flatbuf;

import com.amap.location.collect.schema.table.UploadRecordTable;
import com.amap.location.collect.schema.table.UploadTable;
import com.amap.location.collect.upload.UploadRecord;
import com.amap.location.support.device.DeviceInfo;
import com.amap.location.support.device.DeviceInfoTable;
import com.amap.location.support.log.Logger;
import com.amap.location.support.wifi.WifiInfo2;

import java.util.List;

public class UploadBufferBuilder extends AbstractBufferBuilder {

  public UploadBufferBuilder() {
    super(5120);
  }

  /**
   * Returns null when records is null or empty, when info is null, or when writing throws. reset
   * is called only after those checks pass.
   */
  public byte[] buildUpload(byte[] info, byte[] rqBody, List<? extends UploadRecord> records) {
    if(records == null) {
      return null;
    }

    byte[] upload = null;
    try {
      int recordLen = records.size();
      if (recordLen > 0 && info != null) {
        reset();

        int infoOffset = UploadTable.createInfoVector(builder, info);

        int[] recordOffsets = new int[recordLen];

        for (int i = 0; i < recordLen; i++) {
          UploadRecord record = records.get(i);

          // Each record's data goes in as its own vector, which is then wrapped together with the
          // record's type cast to a byte.
          byte[] bytes = record.getData();
          int bytesOffset = UploadRecordTable.createDataVector(builder, bytes);

          int offset = UploadRecordTable.create(builder, (byte) record.getType(), bytesOffset);
          recordOffsets[i] = offset;
        }

        int recordsOffset = UploadTable.createRecordsVector(builder, recordOffsets);
        // 0 stands for "no request body" when rqBody is null.
        int rbOffset = 0;
        if (rqBody != null) {
          rbOffset = UploadTable.createRequestBodyVector(builder, rqBody);
        }
        int offset = UploadTable.create(builder, infoOffset, rbOffset, recordsOffset);
        builder.h(offset);
        upload = builder.f();
      }
    } catch (Throwable e) {
      Logger.debugThrowable("UploadBufferBuilder", e);
    }
    return upload;
  }

  /**
   * Returns null if an Exception is thrown. An Error is not caught here and propagates, unlike in
   * buildUpload, which catches any Throwable.
   */
  public byte[] buildInfo() {
    reset();

    byte[] byteResult = null;
    try {
      int api = builder.a(DeviceInfo.getApi());
      int token = builder.a(DeviceInfo.getToken());
      int idfv = builder.a(DeviceInfo.getIdfv());
      int device = builder.a(DeviceInfo.getDevice());
      // mac and channel are turned from null into empty strings first. The other strings go to
      // builder.a as they are, and RobustFlatBufferBuilder writes an empty string if that call
      // throws.
      int mac = builder.a(nullToEmpty(DeviceInfo.getMac()));
      int channel = builder.a(nullToEmpty(DeviceInfo.getChannel()));
      // The phone MAC is stored as a long from WifiInfo2.macToLong rather than as a string.
      long phoneMac = WifiInfo2.macToLong(DeviceInfo.getPhoneMac());
      int packName = builder.a(DeviceInfo.getPackageName());
      int fingerPrint = builder.a(DeviceInfo.getFingerprint());
      int version = builder.a(DeviceInfo.getVersion());
      int appName = builder.a(DeviceInfo.getAppName());

      int info = DeviceInfoTable.create(builder, DeviceInfo.getProductId(), api, token,
          (byte) DeviceInfo.getPlatform(), idfv, device, mac, channel, phoneMac, packName,
          fingerPrint, version, appName);
      builder.h(info);

      byteResult = builder.f();
    } catch (Exception e) {
      Logger.debugThrowable("UploadBufferBuilder", e);
    }

    return byteResult;
  }

  private String nullToEmpty(String str) {
    return str == null ? "" : str;
  }
}
