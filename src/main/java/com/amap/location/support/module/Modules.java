/*
 * Each getter asks AppHub again on every call and caches nothing, so a provider or hub swapped
 * later is picked up at once. Several names return a different type from the source they read.
 */
package com.amap.location.support.module;

import com.amap.location.support.AppHub;
import com.amap.location.support.module.cell.CellSource;
import com.amap.location.support.module.geo.GeoModule;
import com.amap.location.support.module.result.ResultSource;
import com.amap.location.support.module.scan.ScanModule;
import com.amap.location.support.module.sensor.SensorHub;
import com.amap.location.support.module.upload.UploadController;

/**
 * What AppHub.getModules() hands out. The signal proxies ask for the system modules of the
 * ModuleProvider under the manager names (getCellSource, ...), while the scanning and collection
 * code asks for the managers of the ModuleHub under the module names (getCellModule, ...). The two
 * stay apart, so a manager's proxy never resolves to the manager itself. The gather plug-in reaches
 * the same managers under its own names, also through getScanHub, getLocationService and
 * getWifiService.
 */
public class Modules {

    public CellSource getCellSource() {
        // Returns the provider's cell module under the CellSource type.
        return AppHub.getModuleProvider().getCellModule();
    }

    public ResultSource getResultSource() {
        // The provider's location module comes back as a ResultSource.
        return AppHub.getModuleProvider().getLocationModule();
    }

    public ScanModule getScanModule() {
        return AppHub.getModuleProvider().getScanModule();
    }

    public UploadController getUploadController() {
        return AppHub.getModuleProvider().getUploadModule();
    }

    public GeoModule getGeoModule() {
        return AppHub.getModuleProvider().getGeoModule();
    }

    public SensorHub getSensorHub() {
        // The provider's log module comes back as the SensorHub.
        return AppHub.getModuleProvider().getLogModule();
    }

    public CellSource getCellModule() {
        // From here on the getters read AppHub.getModuleHub() instead of the module provider.
        return AppHub.getModuleHub().getCellSource();
    }

    public ResultSource getWifiModule() {
        // Returns the hub's ResultSource.
        return AppHub.getModuleHub().getResultSource();
    }

    public ScanModule getGpsModule() {
        // The hub's scan manager. The three aliases below all route here, so this
        // getLocationModule returns a ScanModule from the hub, while getResultSource returns the
        // provider's location module.
        return AppHub.getModuleHub().getScanModule();
    }

    public UploadController getConfigModule() {
        return AppHub.getModuleHub().getUploadController();
    }

    public ScanModule getLocationModule() {
        return getGpsModule();
    }

    public ScanModule getGnssProvider() {
        return getGpsModule();
    }

    public ScanModule getGpsSource() {
        return getGpsModule();
    }

    public ResultSource getWifiManager() {
        return getWifiModule();
    }

    public SensorHub getBluetoothModule() {
        // Returns the hub's SensorHub.
        return AppHub.getModuleHub().getSensorHub();
    }

    public GeoModule getSensorModule() {
        // Returns the hub's GeoModule.
        return AppHub.getModuleHub().getGeoModule();
    }
}
