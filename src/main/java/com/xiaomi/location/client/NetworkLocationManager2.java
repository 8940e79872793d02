/*
 * Produces one location fix per call by reusing the last online fix, asking a source chosen by the
 * configured product type, or falling back to an offline cached fix. fixCurrentLocation drives the
 * whole chain and is the only writer of lastLocation, lastLocationTime and lastLocationInfo, which
 * hold the last valid online fix. Fixes from the last-location, server and NLP-proxy paths are
 * copied with fresh timestamps and a "source" extra. A background HandlerThread supplies the
 * looper that the system network-provider request needs; until that looper is prepared, system
 * requests return null.
 */
package com.xiaomi.location.client;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.xiaomi.location.nlp.FailLocationDb;
import com.xiaomi.location.nlp.NlpConfig;
import com.xiaomi.location.nlp.UsageStatistics;
import com.xiaomi.location.common.LocationSdk;
import com.xiaomi.location.common.log.BugReportLogger;
import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.common.status.InvalidValues;
import com.xiaomi.location.common.status.LocationInfo;
import com.xiaomi.location.common.status.LocationRecord;
import com.xiaomi.location.common.util.DeviceUtils;
import com.xiaomi.location.common.util.HttpResponse2;
import com.xiaomi.location.common.util.LocationValidator;
import com.xiaomi.location.provider.ProviderCodes;
import com.xiaomi.location.reqdata.LocationServer;
import com.xiaomi.location.reqdata.LocationVerifyManager;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class NetworkLocationManager2 {
    
        private Context context;
        private Location lastLocation;
        /**
         * Milliseconds of SystemClock.elapsedRealtime() at the last valid online fix. It starts at
         * 0, so before the first fix getTimeSinceLastLocation() returns the whole uptime.
         */
        private long lastLocationTime;
        /**
         * The scan info that went with lastLocation. It is assigned in the same step as
         * lastLocation, so when it is non-null lastLocation was also set. isUseLastLocation relies
         * on this before calling copyLastLocation().
         */
        private LocationInfo lastLocationInfo;
        /**
         * Assigned on the HandlerThread once its looper is ready, so it can still be null just
         * after construction. requestSingleProviderLocation skips the system request while it is
         * null.
         */
        private Looper looper = null;
    
        
        public NetworkLocationManager2(Context context) {
            this.context = context;
           
            // The thread is started here and never stopped in this class. Its looper receives the
            // LocationListener callbacks while the requesting thread blocks on a latch.
            HandlerThread handlerThread = new HandlerThread("LocationSystemAPI") {
                @Override
                protected void onLooperPrepared() {
                    NetworkLocationManager2.this.looper = getLooper();
                }
            };
            handlerThread.start();
        }
        
        /**
         * Returns a fix or null, trying sources in order: a recent last fix, then an online
         * request, then the last fix again (only if it was not tried first), then the forced
         * offline cache. Failures are recorded in FailLocationDb under a code for the source that
         * failed.
         */
        public Location fixCurrentLocation(String scansJson, LocationInfo info) {
    
            Logger.info("NetworkLocationManager",
                    "start get current Location " + (info != null ? info.getSummary() : "null"));
            boolean isLocationValid;
            Location location;
            // the fallback chain after a failed online request only runs when the last location was not tried first
            boolean runNextChain;
            LocationSdk.ProductType sourceMode = NlpConfig.getInstance().getSourceMode();
            // When the last fix is no older than getOnlineMaxTime(), it is tried first and
            // runNextChain stays false. A failed online request then goes straight to the offline
            // cache instead of retrying the last fix.
            if (getTimeSinceLastLocation() <= NlpConfig.getInstance().getOnlineMaxTime()) {
                location = getLastLocation(info, false);
                isLocationValid = LocationValidator.isValidLocation(location, NlpConfig.getInstance().getCoordSystem());
                runNextChain = false;
            } else {
                location = null;
                runNextChain = true;
                isLocationValid = false;
            }
            InvalidValues errorCode = new InvalidValues();
            // Any product type other than FLP/TFLP, NLP/TNLP or SDK leaves location null here, so
            // the online step fails for that mode.
            if (!isLocationValid) {
                if (LocationSdk.ProductType.FLP == sourceMode || LocationSdk.ProductType.TFLP == sourceMode) {
                    location = this.requestSystemLocation(errorCode);
                } else if (LocationSdk.ProductType.NLP == sourceMode || LocationSdk.ProductType.TNLP == sourceMode) {
                    location = this.requestLocation(scansJson, info, errorCode);
                } else if (LocationSdk.ProductType.SDK == sourceMode) {
                    location = this.requestLocationFromServer(scansJson, info, errorCode);
                }
    
                Logger.debug("NetworkLocationManager", "use online location");
                logLocation(location, "use online location:", true);
                isLocationValid = LocationValidator.isValidLocation(location, NlpConfig.getInstance().getCoordSystem());
                // Only a valid online fix refreshes the cached last-fix state and is passed to
                // LocationCacheWrapper as a passive location. Reused or offline fixes never update
                // lastLocationTime.
                if (isLocationValid) {
                    this.lastLocation = location;
                    lastLocationTime = SystemClock.elapsedRealtime();
                    lastLocationInfo = info;
                    LocationRecord record = new LocationRecord(location, info, scansJson);
                    logLocationInfo(record);
                    LocationCacheWrapper.getInstance().onPassiveLocation(record);
                    
                }
            }
    
            boolean isAsk;
            // Example: the last fix is older than getOnlineMaxTime() and the online request fails.
            // The failure is saved under "f", the current NLP code or "s", depending on the mode,
            // and then the last fix is tried again. isUseLastLocation may still accept it when the
            // wifi scan is similar.
            if (runNextChain && !isLocationValid) {
                Logger.error("NetworkLocationManager",
                        "errorCode=" + errorCode.value + ";force run last location!");
                long currentTime = System.currentTimeMillis();
                if (LocationSdk.ProductType.FLP == sourceMode || LocationSdk.ProductType.TFLP == sourceMode) {
                    isAsk = FailLocationDb.getInstance().saveFailLocation("f", errorCode, currentTime);
                } else if (LocationSdk.ProductType.NLP == sourceMode || LocationSdk.ProductType.TNLP == sourceMode) {
                    String provider = LocationManagerProxy.currentNlpCode();
                    isAsk = FailLocationDb.getInstance().saveFailLocation(provider, errorCode, currentTime);
                } else {
                    // For a product type outside the three families, nothing is saved and isAsk is
                    // false. That lets the block below save the failure under the current NLP code
                    // instead.
                    isAsk = LocationSdk.ProductType.SDK == sourceMode
                            ? FailLocationDb.getInstance().saveFailLocation("s", errorCode, currentTime)
                            : false;
                }
                location = getLastLocation(info, true);
                isLocationValid = LocationValidator
                        .isValidLocation(location, NlpConfig.getInstance().getCoordSystem());
            } else {
                isAsk = false;
            }
            if (!isLocationValid) {
                Logger.error("NetworkLocationManager",
                        "errorCode=" + errorCode.value + ";all fix current location is fail! and force run cache location!");
                // The failure is saved here only when no save ran above or when the earlier save
                // returned false.
                if (!isAsk) {
                    String provider = LocationManagerProxy.currentNlpCode();
                    FailLocationDb.getInstance().saveFailLocation(provider, errorCode, System.currentTimeMillis());
                }
                // isForce is true, so any cached offline fix is returned regardless of the indoor
                // flag and accuracy limit. The result can still be null when the cache is empty.
                location = getOfflineLocation(info, true);
                if (LocationValidator.isValidLocation(location, NlpConfig.getInstance().getCoordSystem())) {
                    UsageStatistics.getInstance(context).countSuccessSource(1);
                }
            }
    
            logLocation(location, "fix current location:", false);
            return location;
        }
    
        /**
         * Writes one bug-report line with the record's tag, location and scan info. Null parts are
         * printed as placeholders.
         */
        private void logLocationInfo(LocationRecord r) {
            String log = "MetokLocationInfo[ " +
                    "CallingPkgName : " + r.getTag() + " " +
                    (r.getLocation() != null ? r.getLocation().toString()
                            : "location : null ") +
                    (r.getInfo() != null ? r.getInfo().toString()
                            : "LocationInfo : null ");
            BugReportLogger.getInstance().log(2, log);
        }
    
        /**
         * Copies lastLocation instead of returning it, so callers can't alter the cached fix. The
         * copy gets the current wall-clock and elapsed-realtime timestamps plus source 2. The
         * caller must ensure lastLocation is non-null.
         */
        @SuppressLint("NewApi")
        private Location copyLastLocation() {
            Location location = new Location(lastLocation);
            long currentTime = System.currentTimeMillis();
            long elapsedRealTime = SystemClock.elapsedRealtimeNanos();
            location.setTime(currentTime);
            location.setElapsedRealtimeNanos(elapsedRealTime);
            Bundle extras = location.getExtras();
            if (extras == null) {
                extras = new Bundle();
            }
            extras.putInt("source", 2);
            location.setExtras(extras);
            return location;
        }
    
        /**
         * Returns a timestamped copy of the last online fix when isUseLastLocation accepts it,
         * otherwise null. isAgain only changes the log text. A valid reuse is counted as success
         * source 0.
         */
        private Location getLastLocation(LocationInfo info, boolean isAgain) {
            Location lastLocation = null;
            if (isUseLastLocation(info)) {
                lastLocation = copyLastLocation();
                Logger.debug("NetworkLocationManager",
                        "use last location" + (isAgain ? " again" : ""));
                logLocation(lastLocation,
                        "use last location" + (isAgain ? " again:" : ""),
                        true);
                boolean isVaild = LocationValidator
                        .isValidLocation(lastLocation, NlpConfig.getInstance().getCoordSystem());
                if (isVaild) {
                    UsageStatistics.getInstance(context).countSuccessSource(0);
                }
            }
            return lastLocation;
        }
    
        /**
         * Reads the cache's location through getLocation(2, false) and returns a copy or null.
         * Without isForce, the fix is returned only when the indoor flag is set and its accuracy
         * is strictly below getOfflineMaxAccuracy(). For example, accuracy 40 against a limit of
         * 50 passes, and 50 does not. isForce bypasses both checks.
         */
        private Location getOfflineLocation(LocationInfo info, boolean isForce) {
            Location lastLocation = LocationCacheWrapper.getInstance()
                    .getLocation(2, false);
            if (lastLocation != null) {
                Location copyOfflineLocation = new Location(lastLocation);
                boolean isIndoor = NlpConfig.getInstance().isOfflineLocationIndoor();
                // Without isForce, a cached fix is used only when the indoor flag is set and its
                // accuracy is below getOfflineMaxAccuracy(); isForce bypasses both checks.
                if ((isIndoor || isForce)
                        && (copyOfflineLocation.getAccuracy() < NlpConfig.getInstance().getOfflineMaxAccuracy()
                                || isForce)) {
                    Logger.debug("NetworkLocationManager",
                            "use offline location. isForce:" + isForce);
                    return copyOfflineLocation;
                }
            }
            return null;
        }
    
        private Location requestLocation(String scansJson, LocationInfo info,
                InvalidValues errorCode) {
            Location location = null;
            // When multi-scan is limited, the NLP modes go to the location server instead of the
            // provider proxy.
            if (!NlpConfig.getInstance().isMultiScanLimited()) {
                Logger.info("NetworkLocationManager", "request location " + ProviderCodes.getProviderId((LocationManagerProxy.currentNlpCode())));
                location = this.fetchCurrentLocation(scansJson, info, errorCode);
            } else {
                location = this.requestLocationFromServer(scansJson, info, errorCode);
            }
    
            if (location != null) {
                return location;
            }
            return null;
        }
    
        /**
         * Valid server fixes are copied, given current timestamps and tagged with source 7. An
         * invalid or missing response gives null.
         */
        @TargetApi(17)
        private Location requestLocationFromServer(String scansJson,
                LocationInfo info,
                InvalidValues errorCode) {
            Location serverLocation = queryServerLocation(info, scansJson);
            if (LocationValidator.isValidLocation(serverLocation, NlpConfig.getInstance().getCoordSystem())) {
                Location location = new Location(serverLocation);
                long currentTime = System.currentTimeMillis();
                long elapsedRealTime = SystemClock.elapsedRealtimeNanos();
                location.setTime(currentTime);
                location.setElapsedRealtimeNanos(elapsedRealTime);
                Bundle extras = location.getExtras();
                if (extras == null) {
                    extras = new Bundle();
                }
                extras.putInt("source", 7);
                location.setExtras(extras);
                return location;
            }
            return null;
        }
    
        /**
         * Counts success source 2 whenever the server returns any response, even if parsing it
         * then yields no location. A null response is logged as a connection failure.
         */
        private Location queryServerLocation(LocationInfo info, String scanRecord) {
            HttpResponse2 response = LocationServer.sendRequest(context, info, scanRecord, 1);
            if (response != null) {
                UsageStatistics.getInstance(context)
                        .countSuccessSource(2);
                return LocationServer.parseLocationResponse(response);
            } else {
                Logger.error("NetworkLocationManager", "err: cannot connect to server");
            }
            return null;
        }
    
        /**
         * Unlike the other request paths, the timestamps are set on the returned object itself
         * rather than on a copy. No "source" extra is added.
         */
        @TargetApi(17)
        private Location requestSystemLocation(InvalidValues errorCode) {
            Location location = requestSingleProviderLocation(errorCode);
            boolean isPsd = LocationValidator
                    .isValidLocation(location, NlpConfig.getInstance().getCoordSystem());
            if (isPsd) {
                long currentTime = System.currentTimeMillis();
                long elapsedRealTime = SystemClock.elapsedRealtimeNanos();
                location.setTime(currentTime);
                location.setElapsedRealtimeNanos(elapsedRealTime);
            }
            return location;
        }
    
        /**
         * Asks LocationManagerProxy for a fix and measures how long the call took. When the
         * primary feature is enabled and the fix is valid, the raw fix, scan and duration in
         * milliseconds go to background verification. The returned copy is tagged with the current
         * provider's id as its source. Any exception is logged and turns into null.
         */
        @TargetApi(17)
        private Location fetchCurrentLocation(String scansJson, LocationInfo info,
                InvalidValues errorCode) {
            try {
                long startTime = System.currentTimeMillis();
                Location rawLocation = LocationManagerProxy.getInstance(context)
                        .request(5, 15, info, errorCode);
                boolean isLocationValid = LocationValidator
                        .isValidLocation(rawLocation, NlpConfig.getInstance().getCoordSystem());
                long endTime = System.currentTimeMillis();
                if (isTakeOverEnabled() && isLocationValid) {
                    String provider = LocationManagerProxy.currentNlpCode();
                    LocationVerifyManager.getInstance().verifyInBackground(scansJson, rawLocation,
                            provider, endTime - startTime, info);
                }
                if (isLocationValid) {
                    Location location = new Location(rawLocation);
                    long currentTime = System.currentTimeMillis();
                    long elapsedRealTime = SystemClock.elapsedRealtimeNanos();
                    location.setTime(currentTime);
                    location.setElapsedRealtimeNanos(elapsedRealTime);
                    Bundle extras = location.getExtras();
                    if (extras == null) {
                        extras = new Bundle();
                    }
                    extras.putInt("source",
                            ProviderCodes.getProviderId(LocationManagerProxy.currentNlpCode()));
                    location.setExtras(extras);
                    
                    return location;
                }
            } catch (Exception e) {
                Logger.error("NetworkLocationManager",
                        "fixCurrentLocation: " + e);
            }
            return null;
        }
    
        /**
         * Blocks the calling thread for up to 10 seconds waiting for one update from the "network"
         * provider. It returns null when there is no LocationManager, the looper isn't ready, the
         * provider is absent, or the wait times out. Only a timeout writes an error code (-1002).
         * Calling this on the looper's own thread would block the callback delivery, so it would
         * only ever return after the full timeout.
         */
        @SuppressLint("MissingPermission")
        private Location requestSingleProviderLocation(final InvalidValues errorCode) {
            // A one-element array lets the anonymous listener hand its result back, because
            // captured locals must be final.
            final Location[] locationCallback = { null };
    
            final CountDownLatch lock = new CountDownLatch(1);
            final int SYSTEM_REQUEST_LOCATION_TIMEOUT = 10;
            LocationListener listener = new LocationListener() {
                public void onProviderDisabled(String provider) {
                }
    
                public void onProviderEnabled(String provider) {
                }
    
                public void onStatusChanged(String provider, int status,
                        Bundle extras) {
                }
    
                public void onLocationChanged(Location location) {
                    locationCallback[0] = location;
                    lock.countDown();
                }
            };
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null && looper != null) {
                try {
                    List<String> providerList = locationManager.getAllProviders();
                    if (providerList != null
                            && providerList.contains("network")) {
                        locationManager.requestSingleUpdate(
                                "network", listener, looper);
                        boolean isNotTimeout = lock.await(SYSTEM_REQUEST_LOCATION_TIMEOUT,
                                TimeUnit.SECONDS);
                        // The listener is removed whether the wait succeeded or timed out, so a
                        // late update is not delivered after this method returns.
                        locationManager.removeUpdates(listener);
                        if (!isNotTimeout) {
                            errorCode.value = String.valueOf(-1002);
                        }
                    }
                } catch (Exception e) {
                    Logger.error("NetworkLocationManager", "", e);
                }
            }
            Location requestLocation = locationCallback[0];
            return requestLocation;
        }
    
        /**
         * Decides whether the last online fix can stand in for a new request. The checks run in
         * order: no previous info rejects; age at most getMinInterval() accepts; then a poor fix
         * with a rich scan rejects; finally the wifi similarity check decides.
         */
        private boolean isUseLastLocation(LocationInfo info) {
            if (lastLocationInfo == null) {
                Logger.debug("NetworkLocationManager",
                        "isUseLastLocation: false, no LastOnlineLocationInfo");
                BugReportLogger.getInstance().log(1,
                        "Not use last location because no last online location");
                return false;
            }
            if (getTimeSinceLastLocation() <= NlpConfig.getInstance().getMinInterval()) {
                Logger.debug("NetworkLocationManager",
                        "isUseLastLocation: true, within interval "
                                + NlpConfig.getInstance().getMinInterval());
                BugReportLogger.getInstance().log(1,
                        "Use last location because time < 1s, return last location immediately");
                return true;
            }
            // Example: a last fix with accuracy 600 m, checked against a scan listing 8 wifi
            // networks, is rejected here even if the networks resemble the previous ones. A
            // 5-network scan would fall through to the similarity check.
            if (this.lastLocation.getAccuracy() >= 550.0F && info.wifiStatus != null
                    && info.wifiStatus.wifiList != null && info.wifiStatus.wifiList.size() > 5) {
                BugReportLogger.getInstance().log(1,
                        "Low Accuracy && less wifi number. Maybe need to get a fresh location");
                return false;
            }
            if (LocationValidator.isWifiSimilar(info, lastLocationInfo,
                                    NlpConfig.getInstance().getWifiSimilarity())) {
                Logger.debug("NetworkLocationManager",
                        "isUseLastLocation: true, wifi similar");
                BugReportLogger.getInstance().log(1,
                        "Use last location because wifi similar");
                return true;
            }
            Logger.debug("NetworkLocationManager",
                    "isUseLastLocation: false, wifi diff");
            BugReportLogger.getInstance().log(1,
                    "Not use last location because wifi diff");
            return false;
        }
        
        /**
         * Uses the monotonic elapsed-realtime clock in milliseconds, so wall-clock changes do not
         * affect freshness checks.
         */
        public long getTimeSinceLastLocation() {
            long curTime = SystemClock.elapsedRealtime();
            return curTime - lastLocationTime;
        }
        
        /**
         * True exactly when NlpConfig reports the primary feature enabled. It gates only the
         * background verification in fetchCurrentLocation.
         */
        private boolean isTakeOverEnabled() {
        if (!NlpConfig.getInstance().isPrimaryEnabled()) {
            Logger.debug("NetworkLocationManager",
                    "takeOver false, cause featureLp false");
            return false;
        } else {
         return true;
        }
    }
    
        /**
         * Logs only valid fixes, so a null or invalid location prints nothing. A copy has its
         * provider set to "network" so the log shows that name without changing the caller's
         * object.
         */
        private void logLocation(Location location, String info,
                boolean isToBugReport) {
            boolean isValid = LocationValidator
                    .isValidLocation(location, NlpConfig.getInstance().getCoordSystem());
            if (isValid) {
                Location dumpLocation = new Location(location);
                dumpLocation.setProvider("network");
                if (isToBugReport) {
                    BugReportLogger.getInstance().log(2,
                            info + " " + dumpLocation.toString());
                }
                Logger.debug("NetworkLocationManager",
                        info + dumpLocation.toString());
            }
        }
        
        /**
         * The provider name is always printed. The last fix and its age are printed only when
         * DeviceUtils.isDumpAllowed permits; otherwise both lines show empty values.
         */
        public void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
            String loc = "";
            String interval = "";
            boolean powerEnable = false;
            if (context != null) {
                powerEnable = DeviceUtils.isDumpAllowed(context);
            }
            pw.println(
                "  name:" + ProviderCodes.getProviderId(NlpConfig.getInstance().getNlpName()));
            interval = powerEnable ? String.valueOf(getTimeSinceLastLocation()) : "";
            if (powerEnable && lastLocation != null) {
                loc = lastLocation.toString();
            }
            pw.println("  last online loc:" + loc);
            pw.println("  last online interval:" + interval);
        }
        
    }
