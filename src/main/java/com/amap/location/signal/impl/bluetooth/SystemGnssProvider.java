/*
 * Bridges the platform LocationManager to the scan-module callbacks: GPS and passive location
 * fixes, satellite status, raw GNSS measurements with their clock, navigation messages and NMEA
 * sentences. The constructor builds one platform listener per kind, picking the API 24+ variant
 * (GnssStatus, OnNmeaMessageListener, measurement and navigation callbacks) or the older GpsStatus
 * variant. Each add method stores the caller's callback in a field and then registers the matching
 * platform listener, which reads that field on every event. Events are converted into module data
 * objects (ScanRequestImpl, ScanPoint lists, ScanItem lists with a ScanMeta, ScanRecord2), and
 * location fixes, measurements and satellite summaries are also dispatched on EventHub.
 */
package com.amap.location.signal.impl.bluetooth;

import android.Manifest;
import android.location.GnssClock;
import android.location.GnssMeasurement;
import android.location.GnssMeasurementsEvent;
import android.location.GnssNavigationMessage;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.amap.icecream.gather.signal.impl.manu.XiaomiDimLocator;
import com.amap.location.signal.impl.manu.HuaweiLocator;
import com.amap.location.signal.impl.manu.OemLocator;
import com.amap.location.signal.impl.manu.VivoLocator;
import com.amap.location.signal.impl.util.LocationUtil;
import com.amap.location.signal.impl.util.PermissionUtil;
import com.amap.location.signal.impl.util.SystemServiceHelper;
import com.amap.location.signal.impl.util.ThreadHelper;
import com.amap.location.support.AppHub;
import com.amap.location.support.model.scan.ScanItem;
import com.amap.location.support.model.scan.ScanMeta;
import com.amap.location.support.model.scan.ScanPoint;
import com.amap.location.support.model.scan.ScanRecord2;
import com.amap.location.support.model.location.ScanRequest;
import com.amap.location.support.model.location.ScanRequestImpl;
import com.amap.location.support.event.EventHub;
import com.amap.location.support.log.Logger;
import com.amap.location.support.module.scan.ScanCallback2;
import com.amap.location.support.module.scan.ScanEventListener;
import com.amap.location.support.module.scan.ScanListener;
import com.amap.location.support.module.scan.ScanModule;
import com.amap.location.support.module.scan.ScanStatusListener;
import com.amap.location.support.module.scan.ScanTask;
import com.amap.location.support.log2.LogHolder;
import com.amap.location.support.task.Job;
import com.amap.location.support.util.ManufacturerUtil;
import com.amap.location.support.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Location, satellite status, measurement, navigation message and NMEA source backed by the
 * platform LocationManager. Each kind keeps one callback; a new registration replaces the earlier
 * one. For each kind, the add method that takes a Job registers it, and the remove method
 * unregisters it.
 */
public class SystemGnssProvider implements ScanModule {

    /**
     * Receives converted GPS fixes and provider state changes from gpsLocationListener.
     * addScanTask sets it and removeScanTask leaves it set, so it keeps the last task given.
     */
    private ScanTask gpsUpdateCallback;
    /**
     * Receives converted fixes and provider state changes from passiveLocationListener.
     * addPassiveScanTask sets it and removePassiveScanTask leaves it set.
     */
    private ScanTask passiveUpdateCallback;
    /**
     * Each notify method copies this into a local before the null check, so a replacement between
     * the check and the call cannot turn it null.
     */
    private ScanStatusListener satelliteStatusCallback;
    /**
     * Gets the converted measurement list and clock for each measurements event, and platform
     * status values through onProgress.
     */
    private ScanListener measurementsCallback;
    /**
     * Gets converted navigation messages through onResult and platform status values through
     * onError.
     */
    private ScanCallback2 navigationMessageCallback;
    /**
     * Read once per sentence by notifyNmea; both NMEA listener variants feed it.
     */
    private ScanEventListener nmeaCallback;
    /**
     * Set to true after a successful GPS request and to false after a successful GPS removal.
     */
    private boolean updatesRequested = false;
    /**
     * Reused on API levels below 24: passing the previous object to getGpsStatus lets the platform
     * fill it in place. It stays null until the first query succeeds.
     */
    private GpsStatus gpsStatus;
    /**
     * The constructor creates exactly one of this and gpsStatusListener, depending on whether
     * SDK_INT is at least 24.
     */
    private GnssStatus.Callback gnssStatusCallback;
    private GpsStatus.Listener gpsStatusListener;
    /**
     * Created on API 24 and above; nmeaListener is the pre-24 alternative, and only one of the two
     * is non-null.
     */
    private OnNmeaMessageListener nmeaMessageListener;
    private GpsStatus.NmeaListener nmeaListener;
    /**
     * Created only on API 24 and above. When it is null, addScanListener returns false without
     * registering anything.
     */
    private GnssMeasurementsEvent.Callback gnssMeasurementsCallback;
    /**
     * Created only on API 24 and above. When it is null, addScanCallback returns false without
     * registering anything.
     */
    private GnssNavigationMessage.Callback gnssNavigationCallback;

    /**
     * Registered on the GPS provider by addScanTask. It converts fixes for gpsUpdateCallback and
     * maps status, enable and disable events onto the task's processWithPriority, process and
     * cancel.
     */
    private LocationListener gpsLocationListener = new LocationListener() {

        // Elapsed-realtime milliseconds of the last verbose fix log. Starting at 0 lets the first
        // fix log once elapsedRealtime reaches 10000.
        private long lastLogTime = 0;

        @Override
        public void onLocationChanged(Location location) {
            // Null fixes and fixes from any provider other than GPS are dropped before logging or
            // conversion.
            if (location != null && LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
                // Logs at most once per 10 s. With lastLogTime at 25000 ms, a fix at 30000 ms is
                // not logged, while one at 35000 ms is logged and moves the mark to 35000.
                if (SystemClock.elapsedRealtime() - lastLogTime >= 10 * 1000) {
                    Logger.verbose("sysgnssprd", "rec gps:" + location.getLatitude() + "," + location.getLongitude() + "," + location.getTime());
                    lastLogTime = SystemClock.elapsedRealtime();
                }
                // Runs for every GPS fix, before the callback check, so it is written even when no
                // task is stored.
                LogHolder.write(110122, null, 20000);
                if (gpsUpdateCallback != null) {
                    // The cast holds because toLocationData always returns a ScanRequestImpl. The
                    // same object goes to the task and to EventHub.
                    ScanRequestImpl data = (ScanRequestImpl) toLocationData(location);
                    gpsUpdateCallback.handle(data);
                    EventHub.dispatch(1L, data);
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (gpsUpdateCallback != null) {
                // Provider status changes pass through untranslated; the Bundle extras are not
                // forwarded.
                gpsUpdateCallback.processWithPriority(provider, status);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (gpsUpdateCallback != null) {
                gpsUpdateCallback.process(provider);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (gpsUpdateCallback != null) {
                gpsUpdateCallback.cancel(provider);
            }
        }
    };

    /**
     * Same GPS-only filtering as gpsLocationListener, but registered on the passive provider, so
     * it gets GPS fixes that other requesters caused. Unlike the GPS listener it does no throttled
     * logging and no EventHub dispatch.
     */
    private LocationListener passiveLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null && LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
                if (passiveUpdateCallback != null) {
                    passiveUpdateCallback.handle(toLocationData(location));
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (passiveUpdateCallback != null) {
                passiveUpdateCallback.processWithPriority(provider, status);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (passiveUpdateCallback != null) {
                passiveUpdateCallback.process(provider);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (passiveUpdateCallback != null) {
                passiveUpdateCallback.cancel(provider);
            }
        }
    };

    /**
     * Built on the looper that ThreadHelper resolves from AppHub's looper holder. The vendor
     * enable runnables and the measurement, navigation and API 24+ NMEA callbacks run on it.
     */
    private Handler handler = new Handler(ThreadHelper.getLooperOrMain(ThreadHelper.getLooperFromHolder(AppHub.getLooperHolder())));

    /**
     * The vendor branches are tried in order, and only the first one that matches gets its call
     * posted. The constructor returns before that call runs.
     */
    public SystemGnssProvider() {
        // Vendor-specific GNSS enhancements are enabled on the worker handler
        if (ManufacturerUtil.isXiaomi() && XiaomiDimLocator.isSupported()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    XiaomiDimLocator.requestLocationState();
                }
            });
        } else if (ManufacturerUtil.isVivo() && VivoLocator.isAvailable()) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    VivoLocator.enable();
                }
            });
        } else if (ManufacturerUtil.isHuawei() && HuaweiLocator.isAvailable()) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    HuaweiLocator.enable();
                }
            });
        } else if (OemLocator.isSupportedDevice() && OemLocator.isAvailable()) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    OemLocator.enable();
                }
            });
        }

        // Listeners are built once here and reused for every add and remove. Unregistering
        // therefore passes the same instance the platform holds.
        if (Build.VERSION.SDK_INT >= 24) {
            gnssStatusCallback = new GnssStatus.Callback() {
                @Override
                public void onStarted() {
                    notifyStarted();
                }

                @Override
                public void onStopped() {
                    notifyStopped();
                }

                @Override
                public void onFirstFix(int ttffMillis) {
                    notifyFirstFix(ttffMillis);
                }

                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    processGnssStatus(status);
                }
            };
        } else {
            gpsStatusListener = new GpsStatus.Listener() {
                @Override
                public void onGpsStatusChanged(int event) {
                    // Maps the four GpsStatus event codes onto the same notify methods as the API
                    // 24+ callback. Any other code is ignored.
                    if (event == GpsStatus.GPS_EVENT_STARTED) {
                        notifyStarted();
                    } else if (event == GpsStatus.GPS_EVENT_STOPPED) {
                        notifyStopped();
                    } else if (event == GpsStatus.GPS_EVENT_FIRST_FIX) {
                        try {
                            // If this throws SecurityException, gpsStatus keeps its earlier
                            // snapshot, so a previous status, if one exists, is what gets
                            // reported.
                            gpsStatus = SystemServiceHelper.getLocationManager().getGpsStatus(gpsStatus);
                        } catch (SecurityException ex) {
                            Logger.verboseWithThrowable("sysgnssprd", "", ex);
                        }
                        if (gpsStatus != null) {
                            // getTimeToFirstFix is in milliseconds, the same unit as ttffMillis on
                            // the API 24+ path.
                            notifyFirstFix(gpsStatus.getTimeToFirstFix());
                        }
                    } else if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                        try {
                            gpsStatus = SystemServiceHelper.getLocationManager().getGpsStatus(gpsStatus);
                        } catch (SecurityException ex) {
                            Logger.verboseWithThrowable("sysgnssprd", "", ex);
                        }
                        if (gpsStatus != null) {
                            // getSatellites is read from the refreshed snapshot. Its entries go
                            // through processGpsSatellites, which skips null ones.
                            processGpsSatellites(gpsStatus.getSatellites());
                        }
                    }
                }
            };
        }

        if (Build.VERSION.SDK_INT >= 24) {
            // Both NMEA variants call notifyNmea with the timestamp first, even though the two
            // platform callbacks declare their parameters in opposite order.
            nmeaMessageListener = new OnNmeaMessageListener() {
                @Override
                public void onNmeaMessage(String nmea, long timestamp) {
                    notifyNmea(timestamp, nmea);
                }
            };
        } else {
            nmeaListener = new GpsStatus.NmeaListener() {
                @Override
                public void onNmeaReceived(long timestamp, String nmea) {
                    notifyNmea(timestamp, nmea);
                }
            };
        }

        if (Build.VERSION.SDK_INT >= 24) {
            gnssMeasurementsCallback = new GnssMeasurementsEvent.Callback() {
                @Override
                public void onGnssMeasurementsReceived(GnssMeasurementsEvent eventArgs) {
                    // Conversion happens only while a listener is stored. The same items and clock
                    // meta go to the listener and to EventHub.
                    if (eventArgs != null) {
                        if (measurementsCallback != null) {
                            List<ScanItem> items = toMeasurementList(eventArgs.getMeasurements());
                            ScanMeta meta = toClockData(eventArgs.getClock());
                            measurementsCallback.onScanResult(items, meta);
                            EventHub.dispatch(8L, meta, items);
                        }
                    }
                }

                @Override
                public void onStatusChanged(int status) {
                    if (measurementsCallback != null) {
                        // The platform measurement status value is passed on unchanged as
                        // progress.
                        measurementsCallback.onProgress(status);
                    }
                }
            };
        }

        if (Build.VERSION.SDK_INT >= 24) {
            gnssNavigationCallback = new GnssNavigationMessage.Callback() {
                @Override
                public void onGnssNavigationMessageReceived(GnssNavigationMessage event) {
                    if (event != null && navigationMessageCallback != null) {
                        // Messages are converted only when a listener is stored; a null event is
                        // ignored.
                        navigationMessageCallback.onResult(toNavMessageData(event));
                    }
                }

                @Override
                public void onStatusChanged(int status) {
                    if (navigationMessageCallback != null) {
                        // Platform navigation status values are delivered through onError,
                        // whatever their value.
                        navigationMessageCallback.onError(status);
                    }
                }
            };
        }
    }

    /**
     * Needs either fine or coarse permission. getTimestamp is the minimum time between updates in
     * ms and getRatio, cast to float, is the minimum distance in metres. Fixes arrive on the
     * looper resolved from the job. Calling again with the same listener makes the platform
     * replace the earlier request rather than add a second one.
     */
    @Override
    public boolean addScanTask(ScanTask callback, Job job) {
        if (!PermissionUtil.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) &&
                !PermissionUtil.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            Logger.debug("sysgnssprd", "requestGnssUpdates: no loc permission");
            return false;
        }
        // The task is stored before the request, so it stays stored even when the request throws
        // and false is returned.
        gpsUpdateCallback = callback;
        try {
            SystemServiceHelper.getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    callback.getTimestamp(), (float) callback.getRatio(), gpsLocationListener,
                    ThreadHelper.getLooperOrMain(ThreadHelper.getLooperFromHolder(job)));
            LogHolder.write(110143, ("system gps request:" + callback.getTimestamp() + "," + callback.getRatio()).getBytes());
            // Set only after requestLocationUpdates returns without throwing.
            updatesRequested = true;
            return true;
        } catch (Exception e) {
            Logger.verboseWithThrowable("sysgnssprd", "system gps request error", e);
            return false;
        }
    }

    @Override
    public boolean removeScanTask(ScanTask callback) {
        try {
            // Removal is keyed on the listener, so every GPS request ends here whichever task is
            // passed; the task is only read for the log text. A null task throws at the log line
            // after the updates are already removed, and the catch then returns false.
            SystemServiceHelper.getLocationManager().removeUpdates(gpsLocationListener);
            LogHolder.write(110143, ("system gps remove:" + callback.getTimestamp() + "," + callback.getRatio()).getBytes());
            updatesRequested = false;
            return true;
        } catch (Exception e) {
            Logger.verboseWithThrowable("sysgnssprd", "system gps remove error", e);
            return false;
        }
    }

    /**
     * Same permission rule and parameter meaning as addScanTask, but on the passive provider with
     * passiveLocationListener. A repeated call replaces the stored task and the platform request.
     */
    @Override
    public boolean addPassiveScanTask(ScanTask callback, Job job) {
        if (!PermissionUtil.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) &&
                !PermissionUtil.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            Logger.debug("sysgnssprd", "requestPassiveUpdates: no loc permission");
            return false;
        }
        passiveUpdateCallback = callback;

        try {
            SystemServiceHelper.getLocationManager().requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
                    callback.getTimestamp(), (float) callback.getRatio(), passiveLocationListener,
                    ThreadHelper.getLooperOrMain(ThreadHelper.getLooperFromHolder(job)));
            // The same log id records "1" for a passive request and "2" for its removal.
            LogHolder.write(110144, "1".getBytes());
            return true;
        } catch (Exception e) {
            Logger.verboseWithThrowable("sysgnssprd", "", e);
            return false;
        }
    }

    @Override
    public boolean removePassiveScanTask(ScanTask callback) {
        try {
            // Keyed on the listener, so the task argument is not read here.
            SystemServiceHelper.getLocationManager().removeUpdates(passiveLocationListener);
            LogHolder.write(110144, "2".getBytes());
            return true;
        } catch (Exception e) {
            Logger.verboseWithThrowable("sysgnssprd", "", e);
            return false;
        }
    }

    /**
     * Needs fine permission; coarse alone returns false. On API 24+ the callback is registered
     * with a new Handler on the AppHub looper and the platform's boolean is returned. Below 24 the
     * result of addGpsStatusListener is returned directly. Any exception is logged and gives
     * false.
     */
    @Override
    public boolean addStatusListener(ScanStatusListener listener, Job job) {
        if (!PermissionUtil.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Logger.debug("sysgnssprd", "registerSatelliteStatusCallback: no loc permission");
            return false;
        }
        // Stored before registration, so the notify methods use it even if registration fails.
        satelliteStatusCallback = listener;
        boolean result = false;
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                if (gnssStatusCallback != null) {
                    result = SystemServiceHelper.getLocationManager().registerGnssStatusCallback(gnssStatusCallback,
                            new Handler(ThreadHelper.getLooperOrMain(ThreadHelper.getLooperFromHolder(AppHub.getLooperHolder()))));
                }
            } else {
                if (gpsStatusListener != null) {
                    return SystemServiceHelper.getLocationManager().addGpsStatusListener(gpsStatusListener);
                }
            }
        } catch (Exception e) {
            Logger.verboseWithThrowable("sysgnssprd", "", e);
        }
        return result;
    }

    @Override
    public boolean removeStatusListener(ScanStatusListener listener) {
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                if (gnssStatusCallback != null) {
                    SystemServiceHelper.getLocationManager().unregisterGnssStatusCallback(gnssStatusCallback);
                }
            } else {
                if (gpsStatusListener != null) {
                    SystemServiceHelper.getLocationManager().removeGpsStatusListener(gpsStatusListener);
                }
            }
        } catch (Exception e) {
            Logger.verboseWithThrowable("sysgnssprd", "", e);
        }
        return true;
    }

    /**
     * Needs fine permission. The listener is stored first, and false is returned when registration
     * is skipped by the version check, finds no callback or throws.
     */
    @Override
    public boolean addScanListener(ScanListener listener, Job job) {
        if (!PermissionUtil.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Logger.debug("sysgnssprd", "registerGnssMeasurementsCallback: no loc permission");
            return false;
        }
        measurementsCallback = listener;
        boolean result = false;
        if (Build.VERSION.SDK_INT > 24) {
            if (gnssMeasurementsCallback != null) {
                try {
                    // Measurement events are delivered on the shared handler built at
                    // construction, not on the job's looper.
                    result = SystemServiceHelper.getLocationManager().registerGnssMeasurementsCallback(gnssMeasurementsCallback, handler);
                } catch (Exception e) {
                    Logger.verboseWithThrowable("sysgnssprd", "", e);
                }
            }
        }
        return result;
    }

    @Override
    public boolean removeScanListener(ScanListener listener) {
        // Always returns true. Any exception from unregistering is only logged.
        if (Build.VERSION.SDK_INT > 24) {
            if (gnssMeasurementsCallback != null) {
                try {
                    SystemServiceHelper.getLocationManager().unregisterGnssMeasurementsCallback(gnssMeasurementsCallback);
                } catch (Exception e) {
                    Logger.verboseWithThrowable("sysgnssprd", "", e);
                }
            }
        }
        return true;
    }

    /**
     * Same pattern as addScanListener: fine permission, store first, register on the shared
     * handler, and false when skipped or failed.
     */
    @Override
    public boolean addScanCallback(ScanCallback2 listener, Job job) {
        if (!PermissionUtil.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Logger.debug("sysgnssprd", "registerGnssNavigationMessageCallback: no loc permission");
            return false;
        }
        navigationMessageCallback = listener;
        boolean result = false;
        if (Build.VERSION.SDK_INT > 24) {
            if (gnssNavigationCallback != null) {
                try {
                    result = SystemServiceHelper.getLocationManager().registerGnssNavigationMessageCallback(gnssNavigationCallback, handler);
                } catch (Exception e) {
                    Logger.verboseWithThrowable("sysgnssprd", "", e);
                }
            }
        }
        return result;
    }

    @Override
    public boolean removeScanCallback(ScanCallback2 listener) {
        // Always returns true, whether or not the unregister call ran or succeeded.
        if (Build.VERSION.SDK_INT > 24) {
            if (gnssNavigationCallback != null) {
                try {
                    SystemServiceHelper.getLocationManager().unregisterGnssNavigationMessageCallback(gnssNavigationCallback);
                } catch (Exception e) {
                    Logger.verboseWithThrowable("sysgnssprd", "", e);
                }
            }
        }
        return true;
    }

    /**
     * Needs fine permission. On API 24+ the platform's boolean from addNmeaListener is returned.
     * Below 24 the result is true whenever the reflective call does not throw, regardless of what
     * that call returned.
     */
    @Override
    public boolean addEventListener(ScanEventListener listener, Job job) {
        if (!PermissionUtil.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Logger.debug("sysgnssprd", "addNmeaListener: no loc permission");
            return false;
        }
        nmeaCallback = listener;
        boolean result = false;
        if (Build.VERSION.SDK_INT >= 24) {
            if (nmeaMessageListener != null) {
                try {
                    result = SystemServiceHelper.getLocationManager().addNmeaListener(nmeaMessageListener, handler);
                } catch (Exception e) {
                    Logger.verboseWithThrowable("sysgnssprd", "", e);
                }
            }
        } else {
            if (nmeaListener != null) {
                try {
                    // The pre-N NMEA listener API is reached by reflection
                    ReflectionUtil.invokeMethod(SystemServiceHelper.getLocationManager(), "addNmeaListener", nmeaListener);
                    result = true;
                } catch (Exception e) {
                    Logger.verboseWithThrowable("sysgnssprd", "", e);
                }
            }
        }

        return result;
    }

    @Override
    public boolean removeEventListener(ScanEventListener listener) {
        // Removes whichever NMEA listener matches the API level and always returns true.
        if (Build.VERSION.SDK_INT >= 24) {
            if (nmeaMessageListener != null) {
                try {
                    SystemServiceHelper.getLocationManager().removeNmeaListener(nmeaMessageListener);
                } catch (Exception e) {
                    Logger.verboseWithThrowable("sysgnssprd", "", e);
                }
            }
        } else {
            if (nmeaListener != null) {
                try {
                    ReflectionUtil.invokeMethod(SystemServiceHelper.getLocationManager(), "removeNmeaListener", nmeaListener);
                } catch (Exception e) {
                    Logger.verboseWithThrowable("sysgnssprd", "", e);
                }
            }
        }
        return true;
    }

    /**
     * Returns 0 for every pair of levels, so no level ranks above another.
     */
    @Override
    public int compareLevels(int newLevel, int oldLevel) {
        return 0;
    }

    /**
     * Reports whether the GPS provider is enabled on the device, not whether this class holds a
     * registration. Any exception is reported and yields false.
     */
    @Override
    public boolean isScanning() {
        try {
            return SystemServiceHelper.getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            Logger.reportError(e);
        }
        return false;
    }

    /**
     * Posts the same vendor call as the constructor, chosen in the same first-match order. It does
     * not unregister any platform listener.
     */
    @Override
    public void stop() {
        if (ManufacturerUtil.isXiaomi() && XiaomiDimLocator.isSupported()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    XiaomiDimLocator.requestLocationState();
                }
            });
        } else if (ManufacturerUtil.isVivo() && VivoLocator.isAvailable()) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    VivoLocator.enable();
                }
            });
        } else if (ManufacturerUtil.isHuawei() && HuaweiLocator.isAvailable()) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    HuaweiLocator.enable();
                }
            });
        } else if (OemLocator.isSupportedDevice() && OemLocator.isAvailable()) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    OemLocator.enable();
                }
            });
        }
    }

    /**
     * Copies a platform Location into a ScanRequestImpl with source type 0, then overlays vendor
     * accuracy, satellite count and source-type extras. A Throwable at any step is logged and the
     * partly filled object is still returned, so callers never get null.
     */
    private ScanRequest toLocationData(Location location) {
        ScanRequestImpl data = new ScanRequestImpl();
        try {
            data.setSourceType(0);
            data.setLatitude(location.getLatitude());
            data.setLongitude(location.getLongitude());
            data.setTime(location.getTime());
            // System time comes from the app clock at conversion time, separate from the fix time
            // above.
            data.setSystemTime(AppHub.getClock().getTime());
            // Elapsed-realtime nanos exist only from API 17, and bearing, speed and vertical
            // accuracy only from API 26; on older devices those fields keep their defaults.
            if (Build.VERSION.SDK_INT >= 17) {
                data.setElapsedRealtimeNanos(location.getElapsedRealtimeNanos());
            }

            data.setAltitude(location.getAltitude());
            data.setAccuracy(location.getAccuracy());

            // These vendor checks run after the platform accuracy is set, so a matching vendor
            // value replaces it.
            if (ManufacturerUtil.isXiaomi() && XiaomiDimLocator.isDimEnabled()) {
                data.setAccuracy(XiaomiDimLocator.getDimAccuracy());
            }

            if (ManufacturerUtil.isVivo() && VivoLocator.hasAccuracy()) {
                data.setAccuracy(VivoLocator.getAccuracy(location.getExtras()));
            }

            data.setBearing(location.getBearing());
            data.setSpeed(location.getSpeed());


            if (Build.VERSION.SDK_INT >= 26) {
                data.setBearingAccuracy(location.getBearingAccuracyDegrees());
                data.setSpeedAccuracy(location.getSpeedAccuracyMetersPerSecond());
                data.setVerticalAccuracy(location.getVerticalAccuracyMeters());
            }


            Bundle bundle = location.getExtras();
            if (bundle != null) {
                try {
                    // A missing satellites extra gives 0. The int is narrowed to a byte, so 130
                    // would become -126.
                    data.setSatelliteCount((byte) bundle.getInt("satellites", 0));
                    // On the matching vendors the raw SourceType extra is kept as the oritype
                    // string, "-1" when absent. The value 128 also changes the source type from 0
                    // to -1.
                    if (ManufacturerUtil.isHuawei() || ManufacturerUtil.isHonor()) {
                        int type = bundle.getInt("SourceType", -1);
                        if (type == 128) {
                            data.setSourceType(-1);
                        }
                        data.putExtra("oritype", String.valueOf(type));
                    }
                } catch (Exception e) {
                    Logger.verboseWithThrowable("sysgnssprd", "", e);
                }
            }

            // Runs after the extras block, so a failure inside the inner try still lets the mock
            // flag be set.
            data.setMock(LocationUtil.isMockLocation(location));

        } catch (Throwable t) {
            Logger.verboseWithThrowable("sysgnssprd", "", t);
        }
        return data;
    }

    /**
     * Forwards the platform's engine-started event; the API 24+ and pre-24 paths both call it.
     */
    private void notifyStarted() {
        ScanStatusListener listener = satelliteStatusCallback;
        if (listener != null) {
            listener.onStart();
        }
    }

    private void notifyStopped() {
        ScanStatusListener listener = satelliteStatusCallback;
        if (listener != null) {
            listener.onStop();
        }
    }

    /**
     * Time to first fix in milliseconds, delivered through onProgress.
     */
    private void notifyFirstFix(int ttff) {
        ScanStatusListener listener = satelliteStatusCallback;
        if (listener != null) {
            listener.onProgress(ttff);
        }
    }

    /**
     * The EventHub dispatch sits inside the null check, so satellite summaries reach EventHub only
     * while a status listener is stored.
     */
    private void notifySatellites(int used, float avgCn0, List<ScanPoint> satellites) {
        ScanStatusListener listener = satelliteStatusCallback;
        if (listener != null) {
            listener.onScanComplete(used, avgCn0, satellites);
            EventHub.dispatch(16L, Integer.valueOf(used), Float.valueOf(avgCn0), satellites);
        }
    }

    /**
     * Builds one ScanPoint per satellite index and, in the same pass, counts satellites used in
     * the fix and sums positive Cn0 values. Any exception is logged and nothing is delivered for
     * that update.
     */
    private void processGnssStatus(GnssStatus status) {
        try {
            if (Build.VERSION.SDK_INT >= 24 && status != null) {
                int count = status.getSatelliteCount();

                List<ScanPoint> satellites = new ArrayList<>();
                int used = 0;
                int signalCount = 0;
                float signalStrength = 0;
                for (int i = 0; i < count; i++) {
                    boolean hasCarrierFreq = false;
                    float carrierFreq = 0;
                    // Carrier frequency exists only from API 26. Below that, each point gets false
                    // and 0.
                    if (Build.VERSION.SDK_INT >= 26) {
                        hasCarrierFreq = status.hasCarrierFrequencyHz(i);
                        carrierFreq = status.getCarrierFrequencyHz(i);
                    }

                    // usedInFix and getCn0DbHz are read again below for the counters, from the
                    // same status object and index.
                    satellites.add(new ScanPoint(status.usedInFix(i),
                            status.getSvid(i), status.getCn0DbHz(i),
                            status.getElevationDegrees(i), status.getAzimuthDegrees(i),
                            status.getConstellationType(i), status.hasEphemerisData(i),
                            status.hasAlmanacData(i), hasCarrierFreq, carrierFreq));
                    if (status.usedInFix(i)) {
                        used++;
                    }
                    if (status.getCn0DbHz(i) > 0) {
                        signalCount++;
                        signalStrength += status.getCn0DbHz(i);
                    }
                }
                // Zero and negative readings are left out of the mean. Cn0 values 30, 40 and 0
                // give signalCount 2 and avgCn0 35. With no positive value, signalStrength stays 0
                // and avgCn0 is 0 rather than a division by zero.
                float avgCn0 = signalCount != 0 ? signalStrength / signalCount : signalStrength;
                notifySatellites(used, avgCn0, satellites);
            }
        } catch (Exception e) {
            Logger.verboseWithThrowable("sysgnssprd", "", e);
        }
    }

    /**
     * The pre-24 counterpart of processGnssStatus. SNR stands in for Cn0, the constellation is 0,
     * carrier frequency is absent, and null entries are skipped. A null iterable returns before
     * any notification.
     */
    private void processGpsSatellites(Iterable<GpsSatellite> satellites) {
        if (satellites == null) {
            return;
        }
        try {
            List<ScanPoint> scanPoints = new ArrayList<>();
            int used = 0;
            int signalCount = 0;
            float signalStrength = 0;
            for (GpsSatellite satellite : satellites) {
                if (satellite == null) {
                    continue;
                }

                scanPoints.add(new ScanPoint(
                        satellite.usedInFix(), satellite.getPrn(),
                        satellite.getSnr(), satellite.getElevation(), satellite.getAzimuth(),
                        0, satellite.hasEphemeris(),
                        satellite.hasAlmanac(), false, 0));

                if (satellite.usedInFix()) {
                    used++;
                }
                if (satellite.getSnr() > 0) {
                    signalCount++;
                    signalStrength += satellite.getSnr();
                }
            }
            // Same averaging as the API 24+ path: SNR 20, 30 and 0 give an average of 25.
            float avgCn0 = signalCount != 0 ? signalStrength / signalCount : signalStrength;
            notifySatellites(used, avgCn0, scanPoints);
        } catch (Exception e) {
            Logger.verboseWithThrowable("sysgnssprd", "", e);
        }
    }

    /**
     * The sequence argument carries the platform NMEA timestamp.
     */
    private void notifyNmea(long sequence, String data) {
        ScanEventListener listener = nmeaCallback;
        if (listener != null) {
            listener.onEvent(sequence, data);
        }
    }

    /**
     * Builds one ScanItem per measurement. Optional fields are copied only when their has-check
     * passes and the value is not NaN or MIN_VALUE, and each such copy sets its own flag bit so
     * readers can tell set fields from defaults. A Throwable stops the loop, and the items
     * finished so far are returned.
     */
    private List<ScanItem> toMeasurementList(Collection<GnssMeasurement> data) {
        List<ScanItem> items = new ArrayList<>();
        try {
            if (Build.VERSION.SDK_INT >= 24 && data != null) {
                for (GnssMeasurement item : data) {
                    ScanItem scanItem = new ScanItem();
                    scanItem.contents = item.describeContents();
                    // Fields without a has-check are copied unless they equal Double.MIN_VALUE,
                    // and they set no flag bit.
                    if (item.getAccumulatedDeltaRangeMeters() != Double.MIN_VALUE) {
                        scanItem.accumulatedDeltaRangeMeters = item.getAccumulatedDeltaRangeMeters();
                    }
                    scanItem.accumulatedDeltaRangeState = item.getAccumulatedDeltaRangeState();
                    if (item.getAccumulatedDeltaRangeUncertaintyMeters() != Double.MIN_VALUE) {
                        scanItem.accumulatedDeltaRangeUncertaintyMeters = item.getAccumulatedDeltaRangeUncertaintyMeters();
                    }

                    // Automatic gain control is read only from API 26.
                    if (Build.VERSION.SDK_INT >= 26) {
                        if (item.hasAutomaticGainControlLevelDb() && !Double.isNaN(item.getAutomaticGainControlLevelDb())) {
                            scanItem.addFlag(8192);
                            scanItem.automaticGainControlLevelDb = item.getAutomaticGainControlLevelDb();
                        }
                    }

                    if (item.hasCarrierFrequencyHz() && !Float.isNaN(item.getCarrierFrequencyHz())) {
                        scanItem.addFlag(512);
                        scanItem.carrierFrequencyHz = item.getCarrierFrequencyHz();
                    }
                    if (item.hasCarrierCycles() && item.getCarrierCycles() != Long.MIN_VALUE) {
                        scanItem.addFlag(1024);
                        scanItem.carrierCycles = item.getCarrierCycles();
                    }
                    if (item.hasCarrierPhase() && !Double.isNaN(item.getCarrierPhase())) {
                        scanItem.addFlag(2048);
                        scanItem.carrierPhase = item.getCarrierPhase();
                    }
                    if (item.hasCarrierPhaseUncertainty() && !Double.isNaN(item.getCarrierPhaseUncertainty())) {
                        scanItem.addFlag(4096);
                        scanItem.carrierPhaseUncertainty = item.getCarrierPhaseUncertainty();
                    }
                    if (item.getCn0DbHz() != Double.MIN_VALUE) {
                        scanItem.cn0DbHz = item.getCn0DbHz();
                    }

                    // Code type is read only from API 29. The string "UNKNOWN" is stored as "0",
                    // and any other code is kept as given.
                    if (Build.VERSION.SDK_INT >= 29) {
                        if (item.hasCodeType()) {
                            scanItem.addFlag(16384);
                            scanItem.codeType = "UNKNOWN".equals(item.getCodeType()) ? "0" : item.getCodeType();
                        }
                    }
                    // These fields are copied on every item, with no check and no flag.
                    scanItem.constellationType = item.getConstellationType();
                    scanItem.multipathIndicator = item.getMultipathIndicator();
                    if (item.getPseudorangeRateMetersPerSecond() != Double.MIN_VALUE) {
                        scanItem.pseudorangeRateMetersPerSecond = item.getPseudorangeRateMetersPerSecond();
                    }
                    if (item.getPseudorangeRateUncertaintyMetersPerSecond() != Double.MIN_VALUE) {
                        scanItem.pseudorangeRateUncertaintyMetersPerSecond = item.getPseudorangeRateUncertaintyMetersPerSecond();
                    }
                    scanItem.receivedSvTimeNanos = item.getReceivedSvTimeNanos();
                    scanItem.receivedSvTimeUncertaintyNanos = item.getReceivedSvTimeUncertaintyNanos();
                    if (item.hasSnrInDb() && !Double.isNaN(item.getSnrInDb())) {
                        scanItem.addFlag(1);
                        scanItem.snrInDb = item.getSnrInDb();
                    }
                    scanItem.state = item.getState();
                    scanItem.svid = item.getSvid();
                    scanItem.timeOffsetNanos = item.getTimeOffsetNanos();
                    items.add(scanItem);
                }
            }
        } catch (Throwable t) {
            Logger.verboseWithThrowable("sysgnssprd", "", t);
        }
        return items;
    }

    /**
     * Fills a ScanMeta from the measurement clock using the same scheme: checked optional fields
     * each set a flag bit, while timeNanos and the discontinuity count are always copied. A null
     * clock or an API level below 24 gives an empty meta.
     */
    private ScanMeta toClockData(GnssClock clock) {
        ScanMeta meta = new ScanMeta();
        try {
            if (Build.VERSION.SDK_INT >= 24 && clock != null) {
                meta.contents = clock.describeContents();
                if (clock.hasBiasNanos() && !Double.isNaN(clock.getBiasNanos())) {
                    meta.addFlag(8);
                    meta.biasNanos = clock.getBiasNanos();
                }
                if (clock.hasBiasUncertaintyNanos() && !Double.isNaN(clock.getBiasUncertaintyNanos())) {
                    meta.addFlag(16);
                    meta.biasUncertaintyNanos = clock.getBiasUncertaintyNanos();
                }
                if (clock.hasDriftNanosPerSecond() && !Double.isNaN(clock.getDriftNanosPerSecond())) {
                    meta.addFlag(32);
                    meta.driftNanosPerSecond = clock.getDriftNanosPerSecond();
                }
                if (clock.hasDriftUncertaintyNanosPerSecond() && !Double.isNaN(clock.getDriftUncertaintyNanosPerSecond())) {
                    meta.addFlag(64);
                    meta.driftUncertaintyNanosPerSecond = clock.getDriftUncertaintyNanosPerSecond();
                }
                // Both elapsed-realtime clock fields exist only from API 29. Their flag bits stay
                // clear on older devices.
                if (Build.VERSION.SDK_INT >= 29) {
                    if (clock.hasElapsedRealtimeUncertaintyNanos() && !Double.isNaN(clock.getElapsedRealtimeUncertaintyNanos())) {
                        meta.addFlag(256);
                        meta.elapsedRealtimeUncertaintyNanos = clock.getElapsedRealtimeUncertaintyNanos();
                    }
                }

                if (Build.VERSION.SDK_INT >= 29) {
                    if (clock.hasElapsedRealtimeNanos()) {
                        meta.addFlag(128);
                        meta.elapsedRealtimeNanos = clock.getElapsedRealtimeNanos();
                    }
                }

                // Full bias and leap second use their type's MIN_VALUE as the rejected value
                // instead of NaN.
                if (clock.hasFullBiasNanos() && clock.getFullBiasNanos() != Long.MIN_VALUE) {
                    meta.addFlag(4);
                    meta.fullBiasNanos = clock.getFullBiasNanos();
                }
                meta.hardwareClockDiscontinuityCount = clock.getHardwareClockDiscontinuityCount();
                if (clock.hasLeapSecond() && clock.getLeapSecond() != Integer.MIN_VALUE) {
                    meta.addFlag(1);
                    meta.leapSecond = clock.getLeapSecond();
                }
                meta.timeNanos = clock.getTimeNanos();

                if (clock.hasTimeUncertaintyNanos() && !Double.isNaN(clock.getTimeUncertaintyNanos())) {
                    meta.addFlag(2);
                    meta.timeUncertaintyNanos = clock.getTimeUncertaintyNanos();
                }
            }
        } catch (Throwable t) {
            Logger.verboseWithThrowable("sysgnssprd", "", t);
        }
        return meta;
    }

    /**
     * Copies the navigation message fields one to one. A null message or an API level below 24
     * gives an empty record, and a Throwable leaves the fields copied so far.
     */
    private ScanRecord2 toNavMessageData(GnssNavigationMessage data) {
        ScanRecord2 record = new ScanRecord2();
        try {
            if (Build.VERSION.SDK_INT >= 24 && data != null) {
                record.data = data.getData();
                record.messageId = data.getMessageId();
                record.status = data.getStatus();
                record.submessageId = data.getSubmessageId();
                record.svid = data.getSvid();
                record.type = data.getType();
            }
        } catch (Throwable t) {
            Logger.verboseWithThrowable("sysgnssprd", "", t);
        }
        return record;
    }
}
