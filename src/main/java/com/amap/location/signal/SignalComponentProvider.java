/*
 * Lazily builds and hands out one shared instance each of six signal components behind the
 * ModuleHub interface: results from ScanTask, cells from WifiSignalManager, scanning from
 * GnssLocationManager, uploads from CellUploadListener, geo from SignalDelegate and sensors from
 * BluetoothSignalManager. Each getter uses double-checked locking on this provider, so the first
 * call on any thread creates the component and every later call returns that same instance.
 */
package com.amap.location.signal;

import com.amap.location.signal.bluetooth.BluetoothSignalManager;
import com.amap.location.signal.cell2.CellUploadListener;
import com.amap.location.signal.cell3.WifiSignalManager;
import com.amap.location.signal.delegate.SignalDelegate;
import com.amap.location.signal.gnss2.GnssLocationManager;
import com.amap.location.signal.task.ScanTask;
import com.amap.location.support.module.ModuleHub;
import com.amap.location.support.module.sensor.SensorHub;
import com.amap.location.support.module.cell.CellSource;
import com.amap.location.support.module.geo.GeoModule;
import com.amap.location.support.module.scan.ScanModule;
import com.amap.location.support.module.result.ResultSource;
import com.amap.location.support.module.upload.UploadController;
import com.amap.location.support.task.Job;

public class SignalComponentProvider implements ModuleHub {

    /**
     * Each field caches the instance for the getter of its name.
     */
    private volatile ResultSource resultSource;

    /**
     * Like every cache field here it is volatile, so a thread reading it outside the lock sees
     * either null or a fully constructed object.
     */
    private volatile CellSource cellSource;

    private volatile ScanModule scanModule;

    private volatile UploadController uploadController;

    private volatile GeoModule geoModule;

    private volatile SensorHub sensorHub;


    @Override
    public ResultSource getResultSource() {
        // The outer check keeps calls lock-free once the instance exists; the inner check inside
        // the lock stops two threads that both saw null from each creating their own ScanTask.
        if (resultSource == null) {
            synchronized (this) {
                if (resultSource == null) {
                    resultSource = new ScanTask();
                }
            }
        }
        return resultSource;
    }

    @Override
    public CellSource getCellSource() {
        // All six getters lock on the same monitor, so while one component is being created, first
        // calls to the other getters wait for it.
        if (cellSource == null) {
            synchronized (this) {
                if (cellSource == null) {
                    cellSource = new WifiSignalManager();
                }
            }
        }
        return cellSource;
    }

    @Override
    public ScanModule getScanModule() {
        if (scanModule == null) {
            synchronized (this) {
                if (scanModule == null) {
                    scanModule = new GnssLocationManager();
                }
            }
        }
        return scanModule;
    }

    @Override
    public UploadController getUploadController() {
        if (uploadController == null) {
            synchronized (this) {
                if (uploadController == null) {
                    uploadController = new CellUploadListener();
                }
            }
        }
        return uploadController;
    }

    @Override
    public GeoModule getGeoModule() {
        if (geoModule == null) {
            synchronized (this) {
                if (geoModule == null) {
                    geoModule = new SignalDelegate();
                }
            }
        }
        return geoModule;
    }

    @Override
    public SensorHub getSensorHub() {
        if (sensorHub == null) {
            synchronized (this) {
                if (sensorHub == null) {
                    sensorHub = new BluetoothSignalManager();
                }
            }
        }
        return sensorHub;
    }

    @Override
    public void setListener(Job listener) {
    }
}
