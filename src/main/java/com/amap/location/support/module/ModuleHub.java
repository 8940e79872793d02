package com.amap.location.support.module;

import com.amap.location.support.task.Job;
import com.amap.location.support.module.cell.CellSource;
import com.amap.location.support.module.geo.GeoModule;
import com.amap.location.support.module.result.ResultSource;
import com.amap.location.support.module.scan.ScanModule;
import com.amap.location.support.module.sensor.SensorHub;
import com.amap.location.support.module.upload.UploadController;

/**
 * Entry point for the signal managers: wifi results, cells, GNSS, phone state, sensors and
 * bluetooth. The managers share the system modules of the ModuleProvider among their listeners.
 */
public interface ModuleHub {

    ResultSource getResultSource();

    CellSource getCellSource();

    ScanModule getScanModule();

    UploadController getUploadController();

    SensorHub getSensorHub();

    GeoModule getGeoModule();

    @Deprecated
    void setListener(Job listener);

}
