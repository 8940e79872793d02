/*
 * Acts as a ScanModule facade that routes each add/remove pair to its own source object, created
 * once in the constructor. GPS and passive tasks go to two GnssSource instances, event listeners
 * to NmeaSource, status listeners and level counting to ScanSource, scan listeners to WifiSource,
 * and callbacks to AltitudeSource. When tracing a call, follow each field's type rather than its
 * name. refresh prods all six sources at once, and isScanning asks GpsDelegate directly rather
 * than any source.
 */
package com.amap.icecream.gather.signal.gnss2;

import com.amap.icecream.gather.signal.delegates.GpsDelegate;
import com.amap.icecream.gather.signal.gnss.altitude.AltitudeSource;
import com.amap.icecream.gather.signal.gnss.GnssSource;
import com.amap.icecream.gather.signal.nmea.NmeaSource;
import com.amap.icecream.gather.signal.scan.ScanSource;
import com.amap.icecream.gather.signal.wifi.WifiSource;
import com.amap.location.support.task.Job;
import com.amap.location.support.log.Logger;
import com.amap.location.support.module.scan.ScanCallback2;
import com.amap.location.support.module.scan.ScanEventListener;
import com.amap.location.support.module.scan.ScanListener;
import com.amap.location.support.module.scan.ScanModule;
import com.amap.location.support.module.scan.ScanStatusListener;
import com.amap.location.support.module.scan.ScanTask;
import com.amap.location.support.util.StringUtils;

public class GnssLocationManager implements ScanModule {
    private GnssSource gpsSensor;
    private ScanSource wifiScanner;
    private NmeaSource beaconScanner;
    private WifiSource satelliteScanner;
    private AltitudeSource altitudeScanner;
    private GnssSource passiveSensor;
    /**
     * Logging tag for both empty-label warnings.
     */
    private String tag;

    public GnssLocationManager() {
        this.tag = "gnsslocmgr";
        // The two GnssSource objects are separate instances, distinguished by the name passed
        // here.
        this.gpsSensor = new GnssSource("gps");
        this.passiveSensor = new GnssSource("passive");
        this.wifiScanner = new ScanSource();
        this.beaconScanner = new NmeaSource();
        this.satelliteScanner = new WifiSource();
        this.altitudeScanner = new AltitudeSource();
    }

    @Override
    public boolean addGpsTask(ScanTask scanTask, Job handler) {
        // A task with an empty label is only logged and is still forwarded; a null task skips the
        // check and goes to addTask as it is.
        if (scanTask != null && StringUtils.isEmpty(scanTask.getLabel())) {
            Logger.debug(this.tag, "request gps but not set name");
        }
        return this.gpsSensor.addTask(scanTask, handler);
    }

    @Override
    public boolean removeGpsTask(ScanTask scanTask) {
        return this.gpsSensor.removeTask(scanTask);
    }

    @Override
    public boolean addPassiveTask(ScanTask scanTask, Job handler) {
        if (scanTask != null && StringUtils.isEmpty(scanTask.getLabel())) {
            Logger.debug(this.tag, "request passive but not set name");
        }
        return this.passiveSensor.addTask(scanTask, handler);
    }

    @Override
    public boolean removePassiveTask(ScanTask scanTask) {
        return this.passiveSensor.removeTask(scanTask);
    }

    @Override
    public boolean addEventListener(ScanEventListener scanEventListener, Job handler) {
        return this.beaconScanner.addListener(scanEventListener, handler);
    }

    @Override
    public boolean removeEventListener(ScanEventListener scanEventListener) {
        return this.beaconScanner.removeListener(scanEventListener);
    }

    @Override
    public boolean addStatusListener(ScanStatusListener scanStatusListener, Job handler) {
        return this.wifiScanner.addStatusListener(scanStatusListener, handler);
    }

    @Override
    public boolean removeStatusListener(ScanStatusListener scanStatusListener) {
        return this.wifiScanner.removeStatusListener(scanStatusListener);
    }

    @Override
    public boolean addScanListener(ScanListener scanListener, Job handler) {
        return this.satelliteScanner.addListener(scanListener, handler);
    }

    @Override
    public boolean removeScanListener(ScanListener scanListener) {
        return this.satelliteScanner.removeListener(scanListener);
    }

    @Override
    public boolean addScanCallback(ScanCallback2 scanCallback, Job handler) {
        return this.altitudeScanner.addCallback(scanCallback, handler);
    }

    @Override
    public boolean removeScanCallback(ScanCallback2 scanCallback) {
        return this.altitudeScanner.removeCallback(scanCallback);
    }

    @Override
    public boolean isScanning() {
        return GpsDelegate.getInstance().isScanning();
    }

    @Override
    public int compareLevels(int i, int i2) {
        // Delegates to ScanSource's countRecentAbove, passing both arguments in the same order.
        return this.wifiScanner.countRecentAbove(i, i2);
    }

    @Override
    public void refresh() {
        this.gpsSensor.onObserversChanged();
        this.passiveSensor.onObserversChanged();
        this.wifiScanner.onObserversChanged();
        this.beaconScanner.onObserversChanged();
        this.satelliteScanner.onObserversChanged();
        this.altitudeScanner.onObserversChanged();
    }
}
