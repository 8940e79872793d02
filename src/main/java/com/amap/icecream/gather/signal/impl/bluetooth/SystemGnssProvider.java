/*
 * Bridges the platform LocationManager to the ScanModule interface by registering system listeners
 * and converting every platform event into the library's scan model objects. Fixes from the GPS
 * provider and the passive provider go through convertLocation into ScanRequest objects for the
 * stored ScanTask. Satellite status events are summarised into ScanPoint lists with a used-in-fix
 * count and an average Cn0. Raw measurements and clock data become GeoSample and SignalSample
 * objects, navigation messages become ScanRecord2 objects, and NMEA sentences are passed on
 * unchanged. Each add method stores its callback in a field and then registers the matching system
 * listener, and each platform listener reads that field when an event arrives. The constructor
 * builds only the listener variants that the running SDK level supports.
 */
package com.amap.icecream.gather.signal.impl.bluetooth;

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

import com.amap.icecream.gather.signal.holders.GeoSample;
import com.amap.icecream.gather.signal.holders.SignalSample;
import com.amap.icecream.gather.signal.impl.helper.MockLocationHelper;
import com.amap.icecream.gather.signal.impl.helper.PermissionHelper;
import com.amap.icecream.gather.signal.impl.helper.SignalExecutor;
import com.amap.icecream.gather.signal.impl.helper.SystemServiceHelper;
import com.amap.icecream.gather.signal.impl.manu.XiaomiDimLocator;
import com.amap.location.support.AppHub;
import com.amap.location.support.model.scan.ScanItem;
import com.amap.location.support.model.scan.ScanMeta;
import com.amap.location.support.model.scan.ScanPoint;
import com.amap.location.support.model.scan.ScanRecord2;
import com.amap.location.support.model.location.ScanRequest;
import com.amap.location.support.model.location.ScanRequestImpl;
import com.amap.location.support.common.Marker;
import com.amap.location.support.event.EventHub;
import com.amap.location.support.task.Job;
import com.amap.location.support.log.Logger;
import com.amap.location.support.module.scan.ScanCallback2;
import com.amap.location.support.module.scan.ScanEventListener;
import com.amap.location.support.module.scan.ScanListener;
import com.amap.location.support.module.scan.ScanModule;
import com.amap.location.support.module.scan.ScanStatusListener;
import com.amap.location.support.module.scan.ScanTask;
import com.amap.location.support.log2.LogHolder;
import com.amap.location.support.util.ManufacturerUtil;
import com.amap.location.support.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Each ScanModule overload pair is used as register (with a Job, whose looper receives location
 * callbacks) and unregister (without a Job). The callback fields are assigned on register and are
 * not cleared on unregister.
 */
public class SystemGnssProvider implements ScanModule {

    private boolean gpsRequested = false;
    private Marker placeholderListener = new Marker() {

    };

    /**
     * Receives updates requested in the Job overload of addScanTask and forwards them to
     * gpsCallback, which that method assigns before it registers this listener.
     */
    private LocationListener gpsLocationListener = new LocationListener() {
        // Elapsed-realtime milliseconds of the last verbose log line, kept inside the listener so
        // that the log throttle survives across fixes.
        private long lastLogTime = 0;

        @Override
        public void onLocationChanged(Location location) {
            if (location == null) {
                return;
            }

            // Fixes whose provider is not GPS are dropped, so only satellite positions reach the
            // task.
            if (!LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
                return;
            }

            // Logs at most once per 10 s. For example, with the last log at 5000 ms, a fix at
            // 12000 ms gives 7000 and is not logged, while a fix at 15000 ms is logged and resets
            // the mark. Because the mark starts at 0, the first fix logs once uptime reaches 10 s.
            if (SystemClock.elapsedRealtime() - lastLogTime >= 10000) {
                Logger.verbose("sysgnssprd", "rec gps:" + location.getLatitude() + "," + location.getLongitude() + "," + location.getTime());
                lastLogTime = SystemClock.elapsedRealtime();
            }

            LogHolder.write(110122, null, 20000);

            // A null check alone guards the task, so fixes that arrive before any registration are
            // converted by no one and simply dropped.
            if (gpsCallback != null) {
                // The same converted request goes both to the task and to the event hub, so both
                // receivers see identical field values.
                ScanRequest request = convertLocation(location);
                gpsCallback.handle(request);
                //推送事件
                EventHub.dispatch(1L, request);
            }
        }

        // Provider status, enable and disable events are forwarded to the task under its own
        // method names, so the task decides what each one means.
        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

            if (gpsCallback != null) {
                gpsCallback.processWithPriority(s, i);
            }
        }

        @Override
        public void onProviderEnabled(String s) {

            if (gpsCallback != null) {
                gpsCallback.process(s);
            }
        }

        @Override
        public void onProviderDisabled(String s) {

            if (gpsCallback != null) {
                gpsCallback.cancel(s);
            }
        }
    };

    /**
     * Receives fixes from the passive provider, meaning fixes that other clients requested. It
     * serves passiveCallback, which the Job overload of removeScanTask assigns.
     */
    private LocationListener passiveLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            if (location == null) {
                return;
            }

            // Passive updates can come from any provider, so only those tagged as GPS are kept.
            if (!LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
                return;
            }

            // Unlike the GPS listener, passive fixes are handed to the task only and are not
            // dispatched on the event hub.
            if (passiveCallback != null) {
                passiveCallback.handle(convertLocation(location));
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

            if (passiveCallback != null) {
                passiveCallback.processWithPriority(s, i);
            }
        }

        @Override
        public void onProviderEnabled(String s) {

            if (passiveCallback != null) {
                passiveCallback.process(s);
            }
        }

        @Override
        public void onProviderDisabled(String s) {

            if (passiveCallback != null) {
                passiveCallback.cancel(s);
            }
        }
    };

    /**
     * Shared handler for the measurement, navigation message and NMEA registrations and for the
     * manufacturer request. It is built once, from the looper that SignalExecutor resolves for the
     * app-level job.
     */
    private Handler handler = new Handler(SignalExecutor.orMainLooper(SignalExecutor.getLooper(AppHub.getJob())));

    /**
     * Callback fields that the platform listeners read on each event. Each is set by its add
     * method and stays set after removal.
     */
    private ScanStatusListener satelliteCallback;
    private ScanListener measurementCallback;
    private ScanCallback2 navMessageCallback;
    private ScanEventListener nmeaCallback;

    private ScanTask gpsCallback;
    private ScanTask passiveCallback;

    /**
     * Reused GpsStatus buffer for the pre-N path. Passing it back to getGpsStatus lets the
     * platform refill it instead of allocating a new one on every event.
     */
    private GpsStatus gpsStatus;

    private GnssStatus.Callback gnssStatusCallback;

    private OnNmeaMessageListener nmeaMessageListener;

    private GpsStatus.NmeaListener legacyNmeaListener;

    private GnssMeasurementsEvent.Callback gnssMeasurementsCallback;

    private GnssNavigationMessage.Callback gnssNavigationCallback;

    private GpsStatus.Listener gpsStatusListener;

    /**
     * Builds the platform listeners once, so that register and unregister calls pass the same
     * instances; the platform matches listeners by identity when removing them. On each SDK level
     * exactly one of the status pair and one of the NMEA pair is non-null.
     */
    public SystemGnssProvider() {
        // On supported devices of that manufacturer, the dim-location state is requested
        // asynchronously on the handler thread, so constructing the provider never blocks on it.
        if (ManufacturerUtil.isXiaomi() && XiaomiDimLocator.isSupported()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    XiaomiDimLocator.requestLocationState();
                }
            });
        }

        // N and above use GnssStatus.Callback, which delivers per-satellite arrays with
        // constellation types. Older releases poll GpsStatus from inside the event listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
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
                    dispatchGnssStatus(status);
                }
            };
        } else {
            gpsStatusListener = new GpsStatus.Listener() {

                @Override
                public void onGpsStatusChanged(int event) {
                    if (event == GpsStatus.GPS_EVENT_STARTED) {
                        notifyStarted();
                    } else if (event == GpsStatus.GPS_EVENT_STOPPED) {
                        notifyStopped();
                    } else if (event == GpsStatus.GPS_EVENT_FIRST_FIX) {
                        // The legacy listener only receives an event code, so the status object
                        // has to be fetched to read the time to first fix. If a SecurityException
                        // occurs, the previously stored status, if there is one, is used instead.
                        try {
                            gpsStatus = SystemServiceHelper.getLocationManager().getGpsStatus(gpsStatus);
                        } catch (SecurityException e) {
                            Logger.verboseWithThrowable("sysgnssprd", "", e);
                        }

                        if (gpsStatus != null) {
                            notifyFirstFix(gpsStatus.getTimeToFirstFix());
                        }
                    } else if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                        // Satellite events re-read the shared buffer, which refreshes the same
                        // GpsStatus object that the first-fix branch uses.
                        try {
                            gpsStatus = SystemServiceHelper.getLocationManager().getGpsStatus(gpsStatus);
                        } catch (SecurityException e) {
                            Logger.verboseWithThrowable("sysgnssprd", "", e);
                        }
                        if (gpsStatus != null) {
                            dispatchGpsSatellites(gpsStatus.getSatellites());
                        }
                    }
                }
            };
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            nmeaMessageListener = new OnNmeaMessageListener() {

                @Override
                public void onNmeaMessage(String s, long l) {
                    // The modern listener delivers the message first and the timestamp second, and
                    // this call swaps them into dispatchNmea's order.
                    dispatchNmea(l, s);
                }
            };
        } else {
            legacyNmeaListener = new GpsStatus.NmeaListener() {

                @Override
                public void onNmeaReceived(long timestamp, String nmea) {
                    dispatchNmea(timestamp, nmea);
                }
            };
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Measurement and navigation callbacks are only built on N and above. Below N their
            // fields stay null, and the register methods return false.
            gnssMeasurementsCallback = new GnssMeasurementsEvent.Callback() {

                @Override
                public void onGnssMeasurementsReceived(GnssMeasurementsEvent event) {
                    if (event == null) {
                        return;
                    }

                    if (measurementCallback != null) {
                        // Measurements and clock data are converted from the same event, and the
                        // list and meta are delivered together to the listener and to the event
                        // hub.
                        List<ScanItem> measurements = convertMeasurements(event.getMeasurements());
                        ScanMeta meta = convertClock(event.getClock());

                        measurementCallback.onScanResult(measurements, meta);
                        //推送事件
                        EventHub.dispatch(8L, meta, measurements);
                    }
                }

                @Override
                public void onStatusChanged(int status) {
                    if (measurementCallback != null) {
                        measurementCallback.onProgress(status);
                    }
                }
            };
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            gnssNavigationCallback = new GnssNavigationMessage.Callback() {

                @Override
                public void onGnssNavigationMessageReceived(GnssNavigationMessage event) {
                    if (event == null) {
                        return;
                    }

                    if (navMessageCallback != null) {
                        navMessageCallback.onResult(convertNavMessage(event));
                    }
                }

                @Override
                public void onStatusChanged(int status) {
                    if (navMessageCallback != null) {
                        navMessageCallback.onError(status);
                    }
                }
            };
        }
    }

    /**
     * Starts GPS updates using the task's timestamp as the minimum interval and its ratio, cast to
     * float, as the minimum distance. Delivery goes to the job's looper. It returns false when
     * fine location permission is missing or the request throws.
     */
    @Override
    public boolean addScanTask(ScanTask callback, Job job) {
        if (!PermissionHelper.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Logger.debug("sysgnssprd", "requestGnssUpdates: no loc permission");
            return false;
        }

        // The task is stored before the request, so the first fix already finds it. It stays
        // stored even if the request fails.
        gpsCallback = callback;

        try {
            SystemServiceHelper.getLocationManager().requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, callback.getTimestamp(), (float) callback.getRatio(),
                    gpsLocationListener, SignalExecutor.orMainLooper(SignalExecutor.getLooper(job)));

            Logger.verbose("sysgnssprd", "system gps request:" + callback.getTimestamp() + "," + callback.getRatio());
            gpsRequested = true;
            return true;
        } catch (Exception e) {
            Logger.verboseWithThrowable("sysgnssprd", "system gps request error", e);
        }
        return false;
    }

    /**
     * Despite sharing the register method's name, this overload unregisters gpsLocationListener.
     * The task is used only for the log line, and the stored gpsCallback is left in place.
     */
    @Override
    public boolean addScanTask(ScanTask callback) {
        if (!PermissionHelper.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Logger.debug("sysgnssprd", "removeGnssUpdates: no loc permission");
            return false;
        }

        try {
            SystemServiceHelper.getLocationManager().removeUpdates(gpsLocationListener);

            Logger.verbose("sysgnssprd", "system gps remove:" + callback.getTimestamp() + "," + callback.getRatio());
            gpsRequested = false;
            return true;
        } catch (Exception e) {
            Logger.verboseWithThrowable("sysgnssprd", "system gps remove error", e);
        }
        return false;
    }

    /**
     * Despite its name, this overload registers the passive listener with the task's interval and
     * distance on the job's looper, and stores the task as passiveCallback.
     */
    @Override
    public boolean removeScanTask(ScanTask callback, Job job) {
        if (!PermissionHelper.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Logger.debug("sysgnssprd", "requestPassiveUpdates: no loc permission");
            return false;
        }

        passiveCallback = callback;

        try {
            SystemServiceHelper.getLocationManager().requestLocationUpdates(
                    LocationManager.PASSIVE_PROVIDER, callback.getTimestamp(), (float) callback.getRatio(),
                    passiveLocationListener, SignalExecutor.orMainLooper(SignalExecutor.getLooper(job)));
            return true;
        } catch (Exception e) {
            Logger.verboseWithThrowable("sysgnssprd", "", e);
        }
        return false;
    }

    /**
     * Removes the passive listener. Fine location permission is checked first, so without it false
     * is returned and the listener stays registered.
     */
    @Override
    public boolean removeScanTask(ScanTask callback) {
        if (!PermissionHelper.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Logger.debug("sysgnssprd", "removePassiveUpdates: no loc permission");
            return false;
        }

        try {
            SystemServiceHelper.getLocationManager().removeUpdates(passiveLocationListener);
            return true;
        } catch (Exception e) {
            Logger.verboseWithThrowable("sysgnssprd", "", e);
        }
        return false;
    }

    /**
     * Registers the satellite status listener that matches the SDK level. The result is whatever
     * the LocationManager returns, or false when the listener for this level is null or the call
     * throws.
     */
    @Override
    public boolean addStatusListener(ScanStatusListener callback, Job job) {
        if (!PermissionHelper.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Logger.debug("sysgnssprd", "registerSatelliteStatusCallback: no loc permission");
            return false;
        }

        satelliteCallback = callback;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (gnssStatusCallback != null) {
                    // A new Handler is created for each registration on AppHub's job looper,
                    // instead of reusing the shared handler field.
                    return SystemServiceHelper.getLocationManager().registerGnssStatusCallback(gnssStatusCallback,
                            new Handler(SignalExecutor.orMainLooper(SignalExecutor.getLooper(AppHub.getJob()))));
                }
            } else {
                if (gpsStatusListener != null) {
                    return SystemServiceHelper.getLocationManager().addGpsStatusListener(gpsStatusListener);
                }
            }
        } catch (Exception e) {
            Logger.verboseWithThrowable("sysgnssprd", "", e);
        }
        return false;
    }

    /**
     * Unregisters whichever status listener exists for this SDK level without a permission check,
     * and always reports true even if removal threw.
     */
    @Override
    public boolean addStatusListener(ScanStatusListener callback) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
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
     * Stores the listener and registers for raw measurements. Registration only happens above N,
     * so on N itself this returns false even though the callback object exists.
     */
    @Override
    public boolean addScanListener(ScanListener callback, Job job) {
        if (!PermissionHelper.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Logger.debug("sysgnssprd", "registerGnssMeasurementsCallback: no loc permission");
            return false;
        }

        measurementCallback = callback;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            if (gnssMeasurementsCallback != null) {
                try {
                    return SystemServiceHelper.getLocationManager().registerGnssMeasurementsCallback(gnssMeasurementsCallback, handler);
                } catch (Exception e) {
                    Logger.verboseWithThrowable("sysgnssprd", "", e);
                }
            }
        }
        return false;
    }

    /**
     * Unregisters the measurements callback under the same above-N condition and always returns
     * true.
     */
    @Override
    public boolean addScanListener(ScanListener callback) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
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
     * Stores the callback and registers for navigation messages on the shared handler, with the
     * same above-N condition as the measurement registration.
     */
    @Override
    public boolean addScanCallback(ScanCallback2 callback, Job job) {
        if (!PermissionHelper.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Logger.debug("sysgnssprd", "registerGnssNavigationMessageCallback: no loc permission");
            return false;
        }

        navMessageCallback = callback;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            if (gnssNavigationCallback != null) {
                try {
                    return SystemServiceHelper.getLocationManager().registerGnssNavigationMessageCallback(gnssNavigationCallback, handler);
                } catch (Exception e) {
                    Logger.verboseWithThrowable("sysgnssprd", "", e);
                }
            }
        }
        return false;
    }

    /**
     * Unregisters the navigation callback under the above-N condition and always returns true.
     */
    @Override
    public boolean addScanCallback(ScanCallback2 callback) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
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
     * Stores the NMEA receiver and registers the listener for this SDK level. From N onwards the
     * handler-taking overload is used; below N the legacy listener is added by reflection.
     */
    @Override
    public boolean addEventListener(ScanEventListener callback, Job job) {
        if (!PermissionHelper.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Logger.debug("sysgnssprd", "addNmeaListener: no loc permission");
            return false;
        }

        nmeaCallback = callback;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (nmeaMessageListener != null) {
                try {
                    return SystemServiceHelper.getLocationManager().addNmeaListener(nmeaMessageListener, handler);
                } catch (Exception e) {
                    Logger.verboseWithThrowable("sysgnssprd", "", e);
                }
            }
        } else {
            if (legacyNmeaListener != null) {
                try {
                    // A reflective call that completes without an exception is treated as success.
                    // Any return value from the platform method is ignored.
                    ReflectionUtil.invokeMethod(SystemServiceHelper.getLocationManager(), "addNmeaListener", legacyNmeaListener);
                    return true;
                } catch (Exception e) {
                    Logger.verboseWithThrowable("sysgnssprd", "", e);
                }
            }
        }
        return false;
    }

    /**
     * Removes the NMEA listener in the same way it was added, by direct call from N onwards or by
     * reflection below, and always returns true.
     */
    @Override
    public boolean addEventListener(ScanEventListener callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (nmeaMessageListener != null) {
                try {
                    SystemServiceHelper.getLocationManager().removeNmeaListener(nmeaMessageListener);
                } catch (Exception e) {
                    Logger.verboseWithThrowable("sysgnssprd", "", e);
                }
            }
        } else {
            if (legacyNmeaListener != null) {
                try {
                    ReflectionUtil.invokeMethod(SystemServiceHelper.getLocationManager(), "removeNmeaListener", legacyNmeaListener);
                } catch (Exception e) {
                    Logger.verboseWithThrowable("sysgnssprd", "", e);
                }
            }
        }
        return true;
    }

    /**
     * Reports whether the GPS provider is enabled in system settings, not whether any listener of
     * this class is registered. On any exception it reports an error and returns false.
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

    @Override
    public int compareLevels(int constellation1, int constellation2) {
        return 0;
    }

    /**
     * Only posts the manufacturer location-state request again. No system listener is removed
     * here, so each remove overload must be called separately to stop updates.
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
        }
    }

    /**
     * Copies a platform Location into a ScanRequestImpl. Each setter runs inside one catch for
     * Throwable, so a failure part-way returns the request with only the earlier fields set.
     */
    private ScanRequest convertLocation(Location location) {
        ScanRequestImpl request = new ScanRequestImpl();

        try {
            // Source type starts at 0 and is only changed to -1 by the manufacturer extras check
            // further down.
            request.setSourceType(0);
            request.setLatitude(location.getLatitude());
            request.setLongitude(location.getLongitude());
            request.setTime(location.getTime());
            request.setAppId(AppHub.getConfig().getAppKey());

            // Elapsed-realtime nanos, and below the bearing, speed and vertical accuracies, are
            // copied only on SDK levels whose Location class has those getters; otherwise the
            // request keeps its defaults.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                request.setElapsedRealtimeNanos(location.getElapsedRealtimeNanos());
            }

            request.setAltitude(location.getAltitude());
            request.setAccuracy(location.getAccuracy());
            // 小米模糊定位开启时用其精度覆盖
            if (ManufacturerUtil.isXiaomi() && XiaomiDimLocator.isDimEnabled()) {
                request.setAccuracy(XiaomiDimLocator.getDimAccuracy());
            }
            request.setBearing(location.getBearing());
            request.setSpeed(location.getSpeed());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                request.setBearingAccuracy(location.getBearingAccuracyDegrees());
                request.setSpeedAccuracy(location.getSpeedAccuracyMetersPerSecond());
                request.setVerticalAccuracy(location.getVerticalAccuracyMeters());
            }

            Bundle extras = location.getExtras();
            if (extras != null) {
                try {
                    // The satellite count from extras is narrowed to a byte, and a missing key
                    // gives 0. Counts up to 127 pass unchanged, while 300 would wrap to 44.
                    request.setSatellites((byte) extras.getInt("satellites", 0));
                    if (ManufacturerUtil.isHuawei()) {
                        // For that manufacturer, SourceType 128 marks the request as source -1.
                        // The raw value is always kept as the "oritype" extra, which is "-1" when
                        // the key is absent.
                        int sourceType = extras.getInt("SourceType", -1);
                        if (sourceType == 128) {
                            request.setSourceType(-1);
                        }
                        request.putExtra("oritype", (Object) String.valueOf(sourceType));
                    }
                } catch (Exception e) {
                    Logger.verboseWithThrowable("sysgnssprd", "", e);
                }
            }
            // The mock flag is set last, so it is skipped if any earlier step threw into the outer
            // catch.
            request.setMockLocation(MockLocationHelper.isMockLocation(location));
        } catch (Throwable e) {
            Logger.verboseWithThrowable("sysgnssprd", "", e);
        }
        return request;
    }

    /**
     * The status helpers do nothing until addStatusListener has stored a satellite listener;
     * first-fix time is reported through onProgress.
     */
    private void notifyStarted() {
        if (satelliteCallback != null) {
            satelliteCallback.onStart();
        }
    }

    private void notifyStopped() {
        if (satelliteCallback != null) {
            satelliteCallback.onStop();
        }
    }

    private void notifyFirstFix(int ttff) {
        if (satelliteCallback != null) {
            satelliteCallback.onProgress(ttff);
        }
    }

    /**
     * The summary goes to the listener and to the event hub only when a listener is stored, so
     * without one it is not published at all.
     */
    private void notifySatelliteSummary(int usedInFixCount, float avgCn0, List<ScanPoint> points) {
        if (satelliteCallback != null) {
            satelliteCallback.onScanComplete(usedInFixCount, avgCn0, points);
            EventHub.dispatch(16L, usedInFixCount, avgCn0, points);
        }
    }

    /**
     * Turns a GnssStatus into one ScanPoint per satellite index and computes the used-in-fix count
     * and mean Cn0. Exceptions are logged, and in that case no summary is sent.
     */
    private void dispatchGnssStatus(GnssStatus gnssStatus) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || gnssStatus == null) {
                return;
            }
            int count = gnssStatus.getSatelliteCount();
            List<ScanPoint> points = new ArrayList<>();

            int usedInFixCount = 0;
            int satelliteWithCn0Count = 0;
            float totalCn0 = 0;
            for (int i = 0; i < count; i++) {
                boolean hasCarrierFrequency = false;
                float carrierFrequencyHz = 0;
                // Carrier frequency arrays exist only from O, so on N the points carry false and 0
                // for those two values.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    hasCarrierFrequency = gnssStatus.hasCarrierFrequencyHz(i);
                    carrierFrequencyHz = gnssStatus.getCarrierFrequencyHz(i);
                }

                points.add(new ScanPoint(gnssStatus.usedInFix(i), gnssStatus.getSvid(i),
                        gnssStatus.getCn0DbHz(i), gnssStatus.getElevationDegrees(i),
                        gnssStatus.getAzimuthDegrees(i), gnssStatus.getConstellationType(i),
                        gnssStatus.hasEphemerisData(i), gnssStatus.hasAlmanacData(i),
                        hasCarrierFrequency, carrierFrequencyHz));

                if (gnssStatus.usedInFix(i)) {
                    usedInFixCount++;
                }

                // Only positive Cn0 values count toward the mean, so satellites seen with no
                // signal do not pull the average down. For example, 30, 40 and 0 dB-Hz give a
                // count of 2, a total of 70 and a mean of 35.
                if (gnssStatus.getCn0DbHz(i) > 0) {
                    satelliteWithCn0Count++;
                    totalCn0 += gnssStatus.getCn0DbHz(i);
                }
            }

            // When no satellite has positive Cn0, the total, which is then 0, is used as the
            // average, so no division by zero occurs.
            float averageCn0 = satelliteWithCn0Count != 0 ? totalCn0 / satelliteWithCn0Count : totalCn0;
            notifySatelliteSummary(usedInFixCount, averageCn0, points);
        } catch (Exception e) {
            Logger.verboseWithThrowable("sysgnssprd", "", e);
        }
    }

    /**
     * Pre-N counterpart of dispatchGnssStatus, fed by GpsStatus.getSatellites(). Null entries are
     * skipped, and a null iterable sends no summary at all.
     */
    private void dispatchGpsSatellites(Iterable<GpsSatellite> inputs) {
        if (inputs == null) {
            return;
        }

        try {
            List<ScanPoint> points = new ArrayList<>();
            int usedInFixCount = 0;
            int satelliteWithCn0Count = 0;
            float totalCn0 = 0;
            Iterator<GpsSatellite> iterator = inputs.iterator();
            while (iterator.hasNext()) {
                GpsSatellite gpsSatellite = iterator.next();
                if (gpsSatellite == null) {
                    continue;
                }

                // Legacy satellites report PRN and SNR instead of svid and Cn0. The constellation
                // type is fixed at 0, and the carrier frequency is marked absent.
                points.add(new ScanPoint(gpsSatellite.usedInFix(), gpsSatellite.getPrn(),
                        gpsSatellite.getSnr(), gpsSatellite.getElevation(), gpsSatellite.getAzimuth(),
                        0, gpsSatellite.hasEphemeris(), gpsSatellite.hasAlmanac(),
                        false, 0));

                if (gpsSatellite.usedInFix()) {
                    usedInFixCount++;
                }

                // SNR is averaged with the same rule as Cn0 in the modern path: only positive
                // values count, and 0 is reported when none are positive.
                if (gpsSatellite.getSnr() > 0) {
                    satelliteWithCn0Count++;
                    totalCn0 += gpsSatellite.getSnr();
                }
            }

            float averageCn0 = satelliteWithCn0Count != 0 ? totalCn0 / satelliteWithCn0Count : totalCn0;
            notifySatelliteSummary(usedInFixCount, averageCn0, points);
        } catch (Exception e) {
            Logger.verboseWithThrowable("sysgnssprd", "", e);
        }
    }

    /**
     * Shared sink for both NMEA listener variants. Messages arriving before addEventListener has
     * stored a receiver are dropped.
     */
    private void dispatchNmea(long timestamp, String nmea) {
        if (nmeaCallback != null) {
            nmeaCallback.onEvent(timestamp, nmea);
        }
    }

    /**
     * Builds one GeoSample per raw measurement. Optional values are copied only when the platform
     * reports them present and they are not NaN or a minimum sentinel, and each copied optional
     * value sets its own flag bit on the sample.
     */
    private List<ScanItem> convertMeasurements(Collection<GnssMeasurement> measurements) {
        List<ScanItem> goelist = new ArrayList<>();

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || measurements == null) {
                return goelist;
            }

            // A Throwable inside this loop ends conversion, but the samples already added are
            // still returned.
            for (GnssMeasurement measurement : measurements) {
                GeoSample sample = new GeoSample();
                sample.contents = measurement.describeContents();
                if (measurement.getAccumulatedDeltaRangeMeters() != Double.MIN_VALUE) {
                    sample.accumulatedDeltaRangeMeters = measurement.getAccumulatedDeltaRangeMeters();
                }
                sample.accumulatedDeltaRangeState = measurement.getAccumulatedDeltaRangeState();
                if (measurement.getAccumulatedDeltaRangeUncertaintyMeters() != Double.MIN_VALUE) {
                    sample.accumulatedDeltaRangeUncertaintyMeters = measurement.getAccumulatedDeltaRangeUncertaintyMeters();
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // AGC level is read only from O, where its has-check and getter exist; a
                    // reported NaN is treated as absent.
                    if (measurement.hasAutomaticGainControlLevelDb()
                            && !Double.isNaN(measurement.getAutomaticGainControlLevelDb())) {
                        sample.addFlag(8192);
                        sample.automaticGainControlLevelDb = measurement.getAutomaticGainControlLevelDb();
                    }
                }

                if (measurement.hasCarrierFrequencyHz()
                        && !Float.isNaN(measurement.getCarrierFrequencyHz())) {
                    sample.addFlag(512);
                    sample.carrierFrequencyHz = measurement.getCarrierFrequencyHz();
                }

                if (measurement.hasCarrierCycles()
                        && measurement.getCarrierCycles() != Long.MIN_VALUE) {
                    sample.addFlag(1024);
                    sample.carrierCycles = measurement.getCarrierCycles();
                }

                if (measurement.hasCarrierPhase() && !Double.isNaN(measurement.getCarrierPhase())) {
                    sample.addFlag(2048);
                    sample.carrierPhase = measurement.getCarrierPhase();
                }

                if (measurement.hasCarrierPhaseUncertainty()
                        && !Double.isNaN(measurement.getCarrierPhaseUncertainty())) {
                    sample.addFlag(4096);
                    sample.carrierPhaseUncertainty = measurement.getCarrierPhaseUncertainty();
                }

                if (measurement.getCn0DbHz() != Double.MIN_VALUE) {
                    sample.cn0DbHz = measurement.getCn0DbHz();
                }

                // Code type is available from Q. The platform string "UNKNOWN" is stored as "0",
                // and any other code type string is kept as it is.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        && measurement.hasCodeType()) {
                    sample.addFlag(16384);
                    sample.codeType = measurement.getCodeType();
                    // UNKNOWN 兼容为 0
                    if ("UNKNOWN".equals(sample.codeType)) {
                        sample.codeType = "0";
                    }
                }

                sample.constellationType = measurement.getConstellationType();
                sample.multipathIndicator = measurement.getMultipathIndicator();
                if (measurement.getPseudorangeRateMetersPerSecond() != Double.MIN_VALUE) {
                    sample.pseudorangeRateMetersPerSecond = measurement.getPseudorangeRateMetersPerSecond();
                }
                if (measurement.getPseudorangeRateUncertaintyMetersPerSecond() != Double.MIN_VALUE) {
                    sample.pseudorangeRateUncertaintyMetersPerSecond = measurement.getPseudorangeRateUncertaintyMetersPerSecond();
                }
                // Received satellite time, its uncertainty, state, svid and time offset have no
                // presence check and are always copied.
                sample.receivedSvTimeNanos = measurement.getReceivedSvTimeNanos();
                sample.receivedSvTimeUncertaintyNanos = measurement.getReceivedSvTimeUncertaintyNanos();

                if (measurement.hasSnrInDb() && !Double.isNaN(measurement.getSnrInDb())) {
                    sample.addFlag(1);
                    sample.snrInDb = measurement.getSnrInDb();
                }

                sample.state = measurement.getState();
                sample.svid = measurement.getSvid();
                sample.timeOffsetNanos = measurement.getTimeOffsetNanos();

                // The inter-signal bias and baseband Cn0 getters exist only from R, so each one
                // has its own version guard and flag bit.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (measurement.hasBasebandCn0DbHz()) {
                        sample.addFlag(32768);
                        sample.basebandCn0DbHz = measurement.getBasebandCn0DbHz();
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (measurement.hasFullInterSignalBiasNanos()) {
                        sample.addFlag(65536);
                        sample.fullInterSignalBiasNanos = measurement.getFullInterSignalBiasNanos();
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (measurement.hasFullInterSignalBiasUncertaintyNanos()) {
                        sample.addFlag(131072);
                        sample.fullInterSignalBiasUncertaintyNanos = measurement.getFullInterSignalBiasUncertaintyNanos();
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (measurement.hasSatelliteInterSignalBiasNanos()) {
                        sample.addFlag(524288);
                        sample.satelliteInterSignalBiasNanos = measurement.getSatelliteInterSignalBiasNanos();
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (measurement.hasSatelliteInterSignalBiasUncertaintyNanos()) {
                        sample.addFlag(262144);
                        sample.satelliteInterSignalBiasUncertaintyNanos = measurement.getSatelliteInterSignalBiasUncertaintyNanos();
                    }
                }
                goelist.add(sample);
            }
        } catch (Throwable throwable) {
            Logger.verboseWithThrowable("sysgnssprd", "", throwable);
        }
        return goelist;
    }

    /**
     * Builds a SignalSample from the measurement event's clock. Below N or with a null clock it
     * returns an empty sample, and each optional value sets a flag bit only when present and
     * valid.
     */
    private ScanMeta convertClock(GnssClock clock) {
        SignalSample sample = new SignalSample();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && clock != null) {
                sample.contents = clock.describeContents();

                if (clock.hasBiasNanos() && !Double.isNaN(clock.getBiasNanos())) {
                    sample.addFlag(8);
                    sample.biasNanos = clock.getBiasNanos();
                }
                if (clock.hasBiasUncertaintyNanos() && !Double.isNaN(clock.getBiasUncertaintyNanos())) {
                    sample.addFlag(16);
                    sample.biasUncertaintyNanos = clock.getBiasUncertaintyNanos();
                }
                if (clock.hasDriftNanosPerSecond() && !Double.isNaN(clock.getDriftNanosPerSecond())) {
                    sample.addFlag(32);
                    sample.driftNanosPerSecond = clock.getDriftNanosPerSecond();
                }
                if (clock.hasDriftUncertaintyNanosPerSecond() && !Double.isNaN(clock.getDriftUncertaintyNanosPerSecond())) {
                    sample.addFlag(64);
                    sample.driftUncertaintyNanosPerSecond = clock.getDriftUncertaintyNanosPerSecond();
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (clock.hasElapsedRealtimeUncertaintyNanos() && !Double.isNaN(clock.getElapsedRealtimeUncertaintyNanos())) {
                        sample.addFlag(256);
                        sample.elapsedRealtimeUncertaintyNanos = clock.getElapsedRealtimeUncertaintyNanos();
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (clock.hasElapsedRealtimeNanos()) {
                        sample.addFlag(128);
                        sample.elapsedRealtimeNanos = clock.getElapsedRealtimeNanos();
                    }
                }

                // The full bias uses Long.MIN_VALUE, and the leap second Integer.MIN_VALUE, as an
                // extra absent check besides the has-method.
                if (clock.hasFullBiasNanos() && clock.getFullBiasNanos() != Long.MIN_VALUE) {
                    sample.addFlag(4);
                    sample.fullBiasNanos = clock.getFullBiasNanos();
                }
                // Discontinuity count and time nanos have no presence check and are always copied.
                sample.hardwareClockDiscontinuityCount = clock.getHardwareClockDiscontinuityCount();

                if (clock.hasLeapSecond() && clock.getLeapSecond() != Integer.MIN_VALUE) {
                    sample.addFlag(1);
                    sample.leapSecond = clock.getLeapSecond();
                }
                sample.timeNanos = clock.getTimeNanos();

                if (clock.hasTimeUncertaintyNanos() && !Double.isNaN(clock.getTimeUncertaintyNanos())) {
                    sample.addFlag(2);
                    sample.timeUncertaintyNanos = clock.getTimeUncertaintyNanos();
                }

                // The reference constellation type, carrier frequency and code type for
                // inter-signal bias are stored in the sample's count, signalLevel and tag fields
                // respectively, and readers must look them up there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (clock.hasReferenceConstellationTypeForIsb()) {
                        sample.addFlag(512);
                        sample.count = clock.getReferenceConstellationTypeForIsb();
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (clock.hasReferenceCarrierFrequencyHzForIsb()) {
                        sample.addFlag(1024);
                        sample.signalLevel = clock.getReferenceCarrierFrequencyHzForIsb();
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (clock.hasReferenceCodeTypeForIsb()) {
                        sample.addFlag(2048);
                        sample.tag = clock.getReferenceCodeTypeForIsb();
                    }
                }
            }
        } catch (Throwable throwable) {
            Logger.verboseWithThrowable("sysgnssprd", "", throwable);
        }
        return sample;
    }

    /**
     * Copies the navigation message fields into a ScanRecord2. Below N or with a null message it
     * returns an empty record, and a Throwable leaves only the fields set so far.
     */
    private ScanRecord2 convertNavMessage(GnssNavigationMessage message) {
        ScanRecord2 record2 = new ScanRecord2();
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || message == null) {
                return record2;
            }
            // The data array is assigned by reference straight from getData.
            record2.data = message.getData();
            record2.messageId = message.getMessageId();
            record2.status = message.getStatus();
            record2.submessageId = message.getSubmessageId();
            record2.svid = message.getSvid();
            record2.type = message.getType();
        } catch (Throwable throwable) {
            Logger.verboseWithThrowable("sysgnssprd", "", throwable);
        }

        return record2;
    }

}
