/*
 * Compares a confirmed location with cached cell and Wi-Fi positions, and raises the cache
 * frequency of any record whose stored position lies farther away than the two accuracies allow.
 * OfflineLocator.recordResult builds the cell record and the Wi-Fi batch from the cache and then
 * calls correctLocation. The two cache helpers write records back into the same
 * OfflineLocationCache singleton. Stored coordinates pass through the native engine, are divided
 * by 1e6, and are converted by the config's converter only when coordType is 4. Each mismatch is
 * written as a raw log line.
 */
package com.amap.location.offline.engine;

import com.amap.location.offline2.OfflineConfig;
import com.amap.location.offline3.OfflineLocationCache;
import com.amap.location.scan.model.ApEntry;
import com.amap.location.scan.model.ScanBatch;
import com.amap.location.scan.model.ScanRecord2;
import com.amap.location.offline.util.LocationFormatter;
import com.amap.location.support.AppHub;
import com.amap.location.support.log2.LogHolder;
import com.amap.location.support.model.location.TaskRequest;

import java.util.ArrayList;
import java.util.List;

class LocationCorrector {

    public static void cacheCellRecord(ScanRecord2 record) {
        OfflineLocationCache.getInstance().saveLocation(record);
    }

    public static void cacheWifiRecord(ScanBatch wifiRecord) {
        OfflineLocationCache.getInstance().saveBatch(wifiRecord);
    }

    /**
     * Returns silently on a null or invalid location. The record and wifis are dereferenced
     * without checks, so callers must pass non-null ones.
     */
    public static void correctLocation(OfflineConfig config, ScanRecord2 record, ScanBatch wifis, TaskRequest location, String buffer) {
        if (location == null || !location.isValid()) {
            return;
        }

        // 基站修正
        if (record.valid && record.confidence > 60) {
            // Any exception from the native call or the conversion is swallowed. A bad cell entry
            // only skips the cell check, and the Wi-Fi loop below still runs.
            try {
                double latitude = AppHub.getNativeEngine().cd(record.lat) / 1e6;
                double longitude = AppHub.getNativeEngine().cd(record.lng) / 1e6;

                TaskRequest location2 = new TaskRequest();
                location2.setLatitude(latitude);
                location2.setLongitude(longitude);
                location2.setAccuracy((float) record.accuracy);
                location2 = convertCoordinate(config, location2);
                if (location2 != null) {
                    double distance = location.distanceTo(location2);
                    // The record counts as wrong only when the gap exceeds both radii combined.
                    // For example, location accuracy 30 and record accuracy 50 give a threshold of
                    // 80 metres, so a distance of 100 triggers it and 70 does not.
                    if (distance > location.getAccuracy() + record.accuracy) {
                        OfflineLocationCache.getInstance().incrementCellFrequency(record);

                        String str = "cellCorrect: ";
                        str += buffer + "," + LocationFormatter.format(location) + "," + distance + "," + record.toString();
                        LogHolder.writeRaw(100038, str.getBytes());
                    }
                }
            } catch (Exception e) {
            }
        }

        // wifi修正
        List<ApEntry> changedWifis = new ArrayList<>();
        // changedDist and changedWifis are filled together, so index i in one matches index i in
        // the other when the log line is built.
        List<Double> changedDist = new ArrayList<>();

        for (ApEntry wifi : wifis.cellsById.values()) {
            // Invalid entries and entries whose count is 60 or less are never compared.
            if (!wifi.valid || wifi.count <= 60) {
                continue;
            }

            // A failure on one entry is swallowed and the loop goes on with the next entry.
            try {
                double latitude = AppHub.getNativeEngine().cd(wifi.latitude) / 1e6;
                double longitude = AppHub.getNativeEngine().cd(wifi.longitude) / 1e6;

                TaskRequest wiFiLocation = new TaskRequest();
                wiFiLocation.setLatitude(latitude);
                wiFiLocation.setLongitude(longitude);
                wiFiLocation.setAccuracy(wifi.accuracy);

                wiFiLocation = convertCoordinate(config, wiFiLocation);
                if (wiFiLocation == null) {
                    continue;
                }

                double distance = location.distanceTo(wiFiLocation);
                if (distance > location.getAccuracy() + wifi.accuracy) {
                    OfflineLocationCache.getInstance().incrementApFrequency(wifi);
                    changedDist.add(distance);
                    changedWifis.add(wifi);
                }
            } catch (Exception e) {
            }
        }

        // All mismatched access points go into one raw log line, each written as a bracketed
        // distance and entry.
        if (changedWifis.size() > 0) {
            StringBuilder str = new StringBuilder();
            str.append(buffer);
            str.append(",");
            str.append(LocationFormatter.format(location));
            str.append(",");
            for (int i = 0; i < changedWifis.size(); i++) {
                str.append("[");
                str.append(changedDist.get(i));
                str.append(",");
                str.append(changedWifis.get(i).toString());
                str.append("],");
            }
            LogHolder.writeRaw(100038, ("wifiCorrect: " + str.toString()).getBytes());
        }
    }

    /**
     * Returns the input unchanged unless coordType is 4. In that case it returns null when no
     * converter is set or the converter yields fewer than two values, and callers then skip that
     * record. The converter takes and returns longitude first.
     */
    private static TaskRequest convertCoordinate(OfflineConfig config, TaskRequest loc) {
        if (loc == null) {
            return loc;
        }

        if (config.coordType != 4) {
            return loc;
        }

        if (config.converter == null) {
            return null;
        }

        double[] latLng = config.converter.convert(new double[]{loc.getLongitude(), loc.getLatitude()});
        if (latLng == null || latLng.length < 2) {
            return null;
        }

        // The new object carries only latitude and longitude. Callers take the threshold from the
        // record's own accuracy, not from this object.
        TaskRequest convertedLocation = new TaskRequest();
        convertedLocation.setLongitude(latLng[0]);
        convertedLocation.setLatitude(latLng[1]);

        return convertedLocation;
    }

}
