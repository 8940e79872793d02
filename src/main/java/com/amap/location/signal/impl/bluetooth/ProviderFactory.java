/*
 * Hands out this package's module implementations through the ModuleProvider interface, one getter
 * per module type. Each getter constructs a new object on every call, so two calls yield
 * independent instances with no shared state.
 */
package com.amap.location.signal.impl.bluetooth;

import com.amap.location.support.module.ModuleProvider;
import com.amap.location.support.module.sensor.SensorHub;
import com.amap.location.support.module.cell.CellSource;
import com.amap.location.support.module.scan.ScanModule;
import com.amap.location.support.module.upload.UploadController;
import com.amap.location.support.module.geo.GeoModule;
import com.amap.location.support.module.result.ResultSource;

public class ProviderFactory implements ModuleProvider {
    @Override
    public ResultSource getLocationModule() {
        return new WifiProvider();
    }

    @Override
    public CellSource getCellModule() {
        return new CellInfoMonitor();
    }

    @Override
    public ScanModule getScanModule() {
        return new SystemGnssProvider();
    }

    @Override
    public UploadController getUploadModule() {
        return new PhoneStateMonitor();
    }

    @Override
    public GeoModule getGeoModule() {
        // Listener maps live in each SensorProvider instance, so stopping or cancelling must go
        // through the same instance that started it.
        return new SensorProvider();
    }

    @Override
    public SensorHub getLogModule() {
        return new BluetoothScanner();
    }
}
