package com.amap.location.collect.track;

import com.amap.location.collect.data.CollectParams;
import com.amap.location.collect.data.CollectRecord;
import com.amap.location.collect.data.model.LocationRecords;
import com.amap.location.collect.model.scan.ScanPage;
import com.amap.location.collect.state.CollectState;
import com.amap.location.collect.store.SignalStore;
import com.amap.location.flatbuf.FpsBufferBuilder;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.wifi.WifiInfo2;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds fingerprint records (type 1) from the signals taken with a fix: at most one each
 * CollectParams.durationMs, with the fresh cells, and the access points unless moving faster
 * than CollectParams.wifiSpeed.
 */
public class LocationBuilder {
    private static final LocationBuilder builder = new LocationBuilder();
    private final FpsBufferBuilder fpsBuilder = new FpsBufferBuilder();

    public static LocationBuilder getBuilder() {
        return builder;
    }

    public synchronized CollectRecord build(ScanPage info) {
        if (info == null || info.location == null) {
            return null;
        }
        long time = info.location.getTime();
        if (CollectState.lastTime != 0 && Math.abs(time - CollectState.lastTime) < CollectParams.durationMs) {
            return null;
        }
        LocationRecords cells = new LocationRecords();
        cells.imei = HeaderConfig.getImei();
        cells.networkType = info.networkType;
        List<CellBase> cellList = info.cellInfo != null ? info.cellInfo : SignalStore.getCells();
        for (CellBase cell : cellList) {
            if (cell == null || CollectParams.filterCell
                    && Math.abs(time - cell.lastUpdateUtcMills) > CollectParams.durationMs) {
                continue;
            }
            (cell.main ? cells.mainCells : cells.assistCells).add(cell);
        }
        List<WifiInfo2> wifis = info.wifiList != null ? info.wifiList : SignalStore.getWifis();
        if (info.location.getSpeed() > CollectParams.wifiSpeed) {
            wifis = new ArrayList<>();
        }
        if (cells.mainCells.isEmpty() && wifis.isEmpty()) {
            return null;
        }
        long mainMac = -1;
        for (WifiInfo2 wifi : wifis) {
            mainMac = wifi.connected ? wifi.mac : mainMac;
        }
        byte[] data = fpsBuilder.buildFps(info.location, cells, mainMac, wifis);
        if (data == null) {
            return null;
        }
        CollectState.lastTime = time;
        return new CollectRecord(1, data, !wifis.isEmpty());
    }
}
