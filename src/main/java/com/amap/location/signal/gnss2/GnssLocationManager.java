/*
 * Implements ScanModule by keeping six separate observer registries, one for each kind of
 * listener, and sending each add or remove call to the matching registry. Active and passive scan
 * tasks share the GnssManager type but use separate instances created with "gps" and "passive".
 * isScanning reads the shared Wi-Fi provider singleton, and compareLevels is answered by the
 * status-listener registry.
 */
package com.amap.location.signal.gnss2;

import com.amap.location.signal.cell.CellProvider;
import com.amap.location.signal.gnss.GnssManager;
import com.amap.location.signal.nmea.NmeaProvider;
import com.amap.location.signal.wifi.scan.WifiScanListener;
import com.amap.location.signal.wifi.WifiProvider;
import com.amap.location.support.log.Logger;
import com.amap.location.support.module.scan.ScanCallback2;
import com.amap.location.support.module.scan.ScanEventListener;
import com.amap.location.support.module.scan.ScanListener;
import com.amap.location.support.module.scan.ScanModule;
import com.amap.location.support.module.scan.ScanStatusListener;
import com.amap.location.support.module.scan.ScanTask;
import com.amap.location.support.task.Job;
import com.amap.location.support.util.LocationFormatter;

public class GnssLocationManager implements ScanModule {

    private String logTag = "gnsslocmgr";

    private GnssManager gpsProvider = new GnssManager("gps");

    private GnssManager passiveProvider = new GnssManager("passive");

    /**
     * Holds status listeners and also answers compareLevels from the results it has seen.
     */
    private WifiScanListener statusListeners = new WifiScanListener();

    private NmeaProvider eventListeners = new NmeaProvider();

    private WifiProvider scanListeners = new WifiProvider();

    private CellProvider scanCallbacks = new CellProvider();

    @Override
    public boolean addScanTask(ScanTask listener, Job handler) {
        // A missing label is only logged; the task is still registered.
        if (listener != null && LocationFormatter.isEmpty(listener.getLabel())) {
            Logger.debug(logTag, "request gps but not set name");
        }
        return gpsProvider.register(listener, handler);
    }

    @Override
    public boolean removeScanTask(ScanTask listener) {
        return gpsProvider.unregister(listener);
    }

    @Override
    public boolean addPassiveScanTask(ScanTask listener, Job handler) {
        if (listener != null && LocationFormatter.isEmpty(listener.getLabel())) {
            Logger.debug(logTag, "request passive but not set name");
        }
        return passiveProvider.register(listener, handler);
    }

    @Override
    public boolean removePassiveScanTask(ScanTask listener) {
        return passiveProvider.unregister(listener);
    }

    @Override
    public boolean addStatusListener(ScanStatusListener listener, Job handler) {
        return statusListeners.register(listener, handler);
    }

    @Override
    public boolean removeStatusListener(ScanStatusListener listener) {
        return statusListeners.unregister(listener);
    }

    @Override
    public boolean addScanListener(ScanListener listener, Job handler) {
        return scanListeners.register(listener, handler);
    }

    @Override
    public boolean removeScanListener(ScanListener listener) {
        return scanListeners.unregister(listener);
    }

    @Override
    public boolean addScanCallback(ScanCallback2 listener, Job handler) {
        return scanCallbacks.register(listener, handler);
    }

    @Override
    public boolean removeScanCallback(ScanCallback2 listener) {
        return scanCallbacks.unregister(listener);
    }

    @Override
    public boolean addEventListener(ScanEventListener listener, Job handler) {
        return eventListeners.register(listener, handler);
    }

    @Override
    public boolean removeEventListener(ScanEventListener listener) {
        return eventListeners.unregister(listener);
    }

    @Override
    public boolean isScanning() {
        // Fully qualified because another class named WifiProvider is imported for the
        // scanListeners field.
        return com.amap.location.signal.provider.WifiProvider.getInstance().isScanning();
    }

    @Override
    public void stop() {
        // No listener is removed here; each of the six registries re-runs onObserversChanged
        // against the observers it still holds.
        gpsProvider.onObserversChanged();
        passiveProvider.onObserversChanged();
        statusListeners.onObserversChanged();
        eventListeners.onObserversChanged();
        scanListeners.onObserversChanged();
        scanCallbacks.onObserversChanged();
    }

    @Override
    public int compareLevels(int minCn0, int timeRecent) {
        // Both arguments are passed unchanged to countRecentResults, and its count is the result.
        return statusListeners.countRecentResults(minCn0, timeRecent);
    }
}
