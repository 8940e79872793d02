/*
 * Turns a caller's AmapFPS fingerprint into the engine's FpsRecord and writes the outcome onto the
 * Location that is handed back. hasSufficientSignals is the cheap check before transformFps does
 * the conversion, and setResultInfo stamps the result code and message onto the fix. The methods
 * are static and share no state.
 */
package com.amap.android.location.c;

import android.location.Location;
import android.os.Bundle;

import com.amap.android.location.AmapFPS;
import com.amap.location.signal.impl.util.SignalUtils;
import com.amap.location.stats.LocationSelector;
import com.amap.location.support.model.FpsRecord;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.wifi.WifiInfo2;

import java.util.ArrayList;
import java.util.List;

/** The caller's fingerprint (AmapFPS) as the engine's FpsRecord, and the result codes on a fix. */
public class AmapFpsUtils {
    /** The result extras LocationManagerProxy reads. */
    public static void setResultInfo(Location location, int resultCode, String info) {
        // Existing extras are reused, so keys already on the fix are kept. setExtras below stores
        // the bundle back, which matters when a new one had to be made.
        Bundle extras = location.getExtras() == null ? new Bundle() : location.getExtras();
        extras.putInt("amap_location_resultCode", resultCode);
        extras.putString("amap_location_result_info", info);
        location.setExtras(extras);
    }

    /** A fingerprint with a Wi-Fi scan, a serving cell or cell infos. */
    public static boolean hasSufficientSignals(AmapFPS fps) {
        // True as soon as any one of the three sources is present. An empty list counts as absent,
        // and a null fps gives false.
        return fps != null && ((fps.wifiList != null && !fps.wifiList.isEmpty()) || fps.cellLocation != null
                || (fps.cellInfoList != null && !fps.cellInfoList.isEmpty()));
    }

    /** The fingerprint's cells (cell infos, else the serving cell) and Wi-Fi; null when it fails. */
    public static FpsRecord transformFps(AmapFPS fps) {
        try {
            // Cell infos win over the serving cell whenever that list is non-empty.
            List<CellBase> cells = fps.cellInfoList != null && !fps.cellInfoList.isEmpty()
                    ? SignalUtils.getCellsFromInfo(fps.cellInfoList, fps.networkOperator)
                    : SignalUtils.getCellsFromLocation(fps.cellLocation, null, fps.networkOperator);
            FpsRecord record = LocationSelector.select(cells, null);
            // The operator is overwritten only when the fingerprint has one, so a null never
            // replaces the record's own value.
            if (fps.networkOperator != null) {
                record.networkOperator = fps.networkOperator;
            }
            record.wifiList = fps.wifiList == null ? new ArrayList<WifiInfo2>() : SignalUtils.getScanResults(fps.wifiList);
            record.mainWifi = fps.mainWifi == null ? null : SignalUtils.getConnectedWifi(fps.mainWifi);
            // The Wi-Fi time is copied from the cell time, so the record carries one timestamp for
            // the whole fingerprint.
            record.wifiUpdateTime = record.cellUpdateTime;
            return record;
        } catch (Exception e) {
            // Any exception, including the one a null fps raises at the first field read, gives
            // null rather than a partly filled record.
            return null;
        }
    }
}
