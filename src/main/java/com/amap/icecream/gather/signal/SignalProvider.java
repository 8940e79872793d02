/*
 * Lazily builds and caches one implementation per ModuleHub module interface, then hands the same
 * instance to every later caller. Each getter uses double-checked locking on this object. An
 * unlocked null check serves the common path, and a second check inside the synchronized block
 * ensures that two threads racing on first use create only one instance. The fields are volatile
 * so that a thread skipping the lock sees a fully constructed object.
 */
package com.amap.icecream.gather.signal;

import com.amap.icecream.gather.signal.bluetooth.BluetoothScanner;
import com.amap.icecream.gather.signal.cell2.CellScanner;
import com.amap.icecream.gather.signal.adapters.ApAdapter;
import com.amap.icecream.gather.signal.gnss2.GnssLocationManager;
import com.amap.icecream.gather.signal.scan2.SignalGatherTask;
import com.amap.icecream.gather.signal.sensor.SensorSource;
import com.amap.location.support.task.Job;
import com.amap.location.support.module.ModuleHub;
import com.amap.location.support.module.sensor.SensorHub;
import com.amap.location.support.module.cell.CellSource;
import com.amap.location.support.module.geo.GeoModule;
import com.amap.location.support.module.scan.ScanModule;
import com.amap.location.support.module.result.ResultSource;
import com.amap.location.support.module.upload.UploadController;

public class SignalProvider implements ModuleHub {
    /**
     * Each field stays null until its getter first runs, and no code here resets it afterwards.
     */
    private volatile ResultSource resultSource;
    private volatile CellSource cellSource;
    private volatile ScanModule scanModule;
    private volatile UploadController uploadController;
    private volatile GeoModule geoModule;
    private volatile SensorHub sensorHub;

    @Override
    public void setListener(Job listener) {

    }

    @Override
    public ResultSource getLocationModule() {
        if (resultSource == null) {
            synchronized (this) {
                // Checked again under the lock because another thread may have filled the field
                // between the first check and entering the monitor.
                if (resultSource == null) {
                    resultSource = new SignalGatherTask();
                }
            }
        }
        return resultSource;
    }

    @Override
    public CellSource getCellModule() {
        if (cellSource == null) {
            synchronized (this) {
                if (cellSource == null) {
                    cellSource = new CellScanner();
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
    public UploadController getUploadModule() {
        if (uploadController == null) {
            synchronized (this) {
                if (uploadController == null) {
                    uploadController = new SensorSource();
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
                    geoModule = new ApAdapter();
                }
            }
        }
        return geoModule;
    }

    /**
     * The SensorHub slot is filled by BluetoothScanner; each getter's return type, not its method
     * name, decides which class it builds.
     */
    @Override
    public SensorHub getLogModule() {
        if (sensorHub == null) {
            synchronized (this) {
                if (sensorHub == null) {
                    sensorHub = new BluetoothScanner();
                }
            }
        }
        return sensorHub;
    }
}
