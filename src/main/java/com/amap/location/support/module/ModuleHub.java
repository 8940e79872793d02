package com.amap.location.support.module;

import com.amap.location.support.task.Job;
import com.amap.location.support.module.cell.CellSource;
import com.amap.location.support.module.geo.GeoModule;
import com.amap.location.support.module.result.ResultSource;
import com.amap.location.support.module.scan.ScanModule;
import com.amap.location.support.module.sensor.SensorHub;
import com.amap.location.support.module.upload.UploadController;

/**
 * Entry point for the location, cell, scan, upload, log and geo modules.
 */
public interface ModuleHub {

    ResultSource getLocationModule();

    CellSource getCellModule();

    ScanModule getScanModule();

    UploadController getUploadModule();

    /**
     * The log module is typed as a SensorHub.
     */
    SensorHub getLogModule();

    GeoModule getGeoModule();

    @Deprecated
    void setListener(Job listener);

}
