/*
 * Turns a cell record and a Wi-Fi batch into one offline position. It asks the native engine for a
 * cell position first, then for a Wi-Fi position, passing the cell result as a hint to the Wi-Fi
 * query. resolve stores both results back on the inputs and prefers the Wi-Fi result over the cell
 * one. It also sets level codes for which inputs were present and which lookups succeeded, and
 * marks the chosen result with offline flag "1". Both queries parse a comma-separated reply of
 * latitude, longitude and integer accuracy.
 */
package com.amap.location.offline.engine;

import com.amap.location.scan.model.ScanBatch;
import com.amap.location.scan.model.ScanRecord2;
import com.amap.location.support.AppHub;
import com.amap.location.support.log.Logger;
import com.amap.location.support.log2.LogHolder;
import com.amap.location.support.model.location.TaskRequest;
import com.amap.location.support.util.LocationFormatter;

class OfflineLocationResolver {

    static TaskRequest resolve(ScanRecord2 record, ScanBatch wifis, int maxAccuracy) {
        TaskRequest fileLocation = queryFileLocation(record);
        TaskRequest wifiLocation = queryWifiLocation(fileLocation, wifis, maxAccuracy, record.accuracy);

        // Storing the results on record.position and wifis.location lets the level checks below
        // test for success, and lets callers read the results after the call.
        record.position = fileLocation;
        wifis.location = wifiLocation;

        // The Wi-Fi result wins whenever it exists; otherwise the cell result is used, which may
        // itself be null.
        TaskRequest result = wifiLocation != null ? wifiLocation : fileLocation != null ? fileLocation : null;

        // The checks are nested, so a deeper code is set only when the outer condition holds, and
        // each code counts a subset of the one before it.
        if (!(LocationFormatter.isEmpty(record.originId))) {
            LogHolder.setLevel(100501);

            if (record.valid) {
                LogHolder.setLevel(100503);
                if (record.position != null) {
                    LogHolder.setLevel(100505);
                }
            }
        }

        if (wifis.size > 0) {
            LogHolder.setLevel(100502);
            if (wifis.total > 0) {
                // total is compared with maxAccuracy, the same value passed to the Wi-Fi query,
                // which splits batches between two codes.
                if (wifis.total >= maxAccuracy) {
                    LogHolder.setLevel(100504);
                } else {
                    LogHolder.setLevel(100514);
                }

                if (wifis.location != null) {
                    LogHolder.setLevel(100506);
                }
            }
        }

        if (result != null) {
            result.setOfflineFlag("1");
        }
        return result;
    }

    /**
     * Queries only for a valid record with confidence above 60. A null reply gives null.
     */
    private static TaskRequest queryFileLocation(final ScanRecord2 record) {
        TaskRequest cellLocation = null;
        if (record.valid && record.confidence > 60) {
            try {
                String strResult = AppHub.getNativeEngine().gcl(record.lng, record.lat, record.accuracy);
                if (strResult != null) {
                    // A reply of "39.9,116.4,30" yields latitude 39.9, longitude 116.4 and
                    // accuracy 30. A short or malformed reply throws, is reported, and leaves the
                    // result null.
                    String[] resultArray = strResult.split(",");

                    TaskRequest location = new TaskRequest();
                    location.setTime(AppHub.getClock().currentTimeMillis());
                    location.setErrorCode(String.valueOf(0));
                    location.setProvider("file");
                    location.setLatitude(Double.parseDouble(resultArray[0]));
                    location.setLongitude(Double.parseDouble(resultArray[1]));
                    location.setAccuracy((float) Integer.parseInt(resultArray[2]));
                    cellLocation = location;
                }
            } catch (Throwable e) {
                Logger.reportError(e);
            }
        }
        return cellLocation;
    }


    /**
     * Skipped entirely when cellBuffer is empty. A present cell location is sent as "lat,lng"
     * text, and locFreshness receives the cell record's accuracy from resolve.
     */
    private static TaskRequest queryWifiLocation(TaskRequest cellLocation, final ScanBatch wifiRecord, int maxAccuracy, int locFreshness) {
        TaskRequest wifiLocation = null;
        if (wifiRecord.cellBuffer.length() > 0) {
            String wifiKeys = wifiRecord.cellBuffer.toString();
            String prevLoc = null;
            if (cellLocation != null) {
                prevLoc = String.valueOf(cellLocation.getLatitude()) + "," + String.valueOf(cellLocation.getLongitude());
            }
            try {
                String strResult = AppHub.getNativeEngine().gwl(wifiKeys, wifiRecord.total, maxAccuracy, prevLoc, locFreshness);
                if (strResult != null) {
                    String[] resultArray = strResult.split(",");

                    TaskRequest location = new TaskRequest();
                    location.setTime(AppHub.getClock().currentTimeMillis());
                    location.setErrorCode(String.valueOf(0));
                    location.setProvider("wifioff");
                    location.setLatitude(Double.parseDouble(resultArray[0]));
                    location.setLongitude(Double.parseDouble(resultArray[1]));
                    location.setAccuracy((float) Integer.parseInt(resultArray[2]));
                    wifiLocation = location;
                }
            } catch (Throwable e) {
                Logger.reportError(e);
            }
        }
        return wifiLocation;
    }
}
