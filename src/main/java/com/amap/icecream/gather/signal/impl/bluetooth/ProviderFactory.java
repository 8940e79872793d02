/*
 * Hands this package's system-signal implementations to the module framework, pairing ResultSource
 * with WifiProvider, CellSource with CellSignalCollector, ScanModule with SystemGnssProvider,
 * UploadController with PhoneStateProvider, GeoModule with SensorProvider, and SensorHub with
 * BluetoothScanner.
 */
package com.amap.icecream.gather.signal.impl.bluetooth;

import com.amap.location.support.module.ModuleProvider;
import com.amap.location.support.module.sensor.SensorHub;
import com.amap.location.support.module.cell.CellSource;
import com.amap.location.support.module.scan.ScanModule;
import com.amap.location.support.module.geo.GeoModule;
import com.amap.location.support.module.upload.UploadController;
import com.amap.location.support.module.result.ResultSource;

/**
 * 系统信号实现提供
 */
public class ProviderFactory implements ModuleProvider {

    @Override
    public ResultSource getLocationModule() {
        return new WifiProvider();
    }

    @Override
    public CellSource getCellModule() {
        return new CellSignalCollector();
    }

    @Override
    public ScanModule getScanModule() {
        return new SystemGnssProvider();
    }

    @Override
    public UploadController getUploadModule() {
        // Each call builds a new object, so registrations made through one PhoneStateProvider live
        // only in that instance's fields.
        return new PhoneStateProvider();
    }

    @Override
    public GeoModule getGeoModule() {
        return new SensorProvider();
    }

    @Override
    public SensorHub getLogModule() {
        return new BluetoothScanner();
    }
}
