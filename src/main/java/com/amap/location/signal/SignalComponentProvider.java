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

/**
 * Creates each signal manager lazily, once per provider, and returns that same instance on every
 * later call.
 */
public class SignalComponentProvider implements ModuleHub {

    /**
     * Each field caches the instance for one getter, matched by type rather than by name; e.g.
     * cellManager backs getResultSource.
     */
    private volatile ResultSource cellManager;

    private volatile CellSource wifiManager;

    private volatile ScanModule gnssManager;

    private volatile UploadController sensorManager;

    private volatile GeoModule trackManager;

    private volatile SensorHub bluetoothManager;


    @Override
    public ResultSource getResultSource() {
        // The unlocked check skips the lock once the instance exists. The second check under the
        // lock stops two racing threads from both constructing one.
        if (cellManager == null) {
            synchronized (this) {
                if (cellManager == null) {
                    cellManager = new ScanTask();
                }
            }
        }
        return cellManager;
    }

    @Override
    public CellSource getCellSource() {
        if (wifiManager == null) {
            synchronized (this) {
                if (wifiManager == null) {
                    wifiManager = new WifiSignalManager();
                }
            }
        }
        return wifiManager;
    }

    @Override
    public ScanModule getScanModule() {
        if (gnssManager == null) {
            synchronized (this) {
                if (gnssManager == null) {
                    gnssManager = new GnssLocationManager();
                }
            }
        }
        return gnssManager;
    }

    @Override
    public UploadController getUploadController() {
        if (sensorManager == null) {
            synchronized (this) {
                if (sensorManager == null) {
                    sensorManager = new CellUploadListener();
                }
            }
        }
        return sensorManager;
    }

    @Override
    public GeoModule getGeoModule() {
        if (trackManager == null) {
            synchronized (this) {
                if (trackManager == null) {
                    trackManager = new SignalDelegate();
                }
            }
        }
        return trackManager;
    }

    @Override
    public SensorHub getSensorHub() {
        if (bluetoothManager == null) {
            synchronized (this) {
                if (bluetoothManager == null) {
                    bluetoothManager = new BluetoothSignalManager();
                }
            }
        }
        return bluetoothManager;
    }

    @Override
    public void setListener(Job listener) {
    }
}
