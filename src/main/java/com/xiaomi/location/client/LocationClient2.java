/*
 * Connects a caller's NlpLocationListener to a LocationEngine and keeps the request settings the
 * engine runs with. The constructor wires an engine callback that stamps each non-null fix, passes
 * it through a LocationFilter and forwards it to the listener. For a single-shot request, that
 * callback stops the request before forwarding the fix. start begins the engine with a one-day
 * interval. startRequest and stopRequest change the interval, log the change to UsageStatistics
 * and forward it to the engine. A broadcast receiver reports network-provider availability to the
 * same listener whenever the location providers or the location mode change.
 */
package com.xiaomi.location.client;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;

import com.xiaomi.location.common.LocationSdk;
import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.nlp.NlpConfig;
import com.xiaomi.location.nlp.NlpLocationListener;
import com.xiaomi.location.nlp.UsageStatistics;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class LocationClient2 {

    private Context context;
    private NlpLocationListener locationListener;
    private ProviderReceiver providerReceiver;
    private LocationManager locationManager;
    private LocationEngine locationEngine;
    /**
     * Every non-null fix goes through this filter before the listener sees it.
     */
    private LocationFilter locationCache;

    /**
     * Update interval in milliseconds. start and stopRequest set it to one day (24 × 60 × 60 ×
     * 1000 = 86,400,000 ms), and startRequest sets it to the clamped requested value. A negative
     * request falls back to whatever value is stored here.
     */
    private long appUpdateInterval;
    private boolean singleShot = false;
    private String callingPackages;
    /**
     * Uses elapsedRealtimeNanos, so the stamp counts from boot and does not move when the wall
     * clock is changed.
     */
    private long lastFixElapsedNanos;

    @SuppressLint("NewApi")
    public LocationClient2(Context context, Looper looper, NlpLocationListener listener) {
        this.context = context;
        locationListener = listener;
        locationCache = new LocationFilter();

        LocationEngine.LocationCallback callback = new LocationEngine.LocationCallback() {

            @Override
            public void onLocation(Location location) {
                if (null != location) {
                    // Stopping first removes the engine's pending repeat message and resets the
                    // interval before the listener runs, so a single-shot request delivers this
                    // one fix and no later rounds.
                    if (singleShot) {
                        stopRequest();
                    }
                    lastFixElapsedNanos = SystemClock.elapsedRealtimeNanos();
                    locationCache.filter(location);
                    if (locationListener != null) {
                        locationListener.onLocation(location);
                    }
                }
            }
        };

        // The string "location" is the value of Context.LOCATION_SERVICE.
        locationManager = ((LocationManager)this.context.getSystemService("location"));
        locationEngine = new LocationEngine(this.context, looper, callback);
        providerReceiver = new ProviderReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        intentFilter.addAction(LocationManager.MODE_CHANGED_ACTION);
        // The RECEIVER_NOT_EXPORTED flag exists from API 33 on and keeps other apps from
        // delivering broadcasts to this receiver. Older releases only have the two-argument
        // overload.
        if (Build.VERSION.SDK_INT >= 33) {
            this.context.registerReceiver(providerReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(providerReceiver, intentFilter);
        }
    }

    public void start() {
        Logger.debug("LocationClient","location engine init");
        appUpdateInterval = 24L * 60L * 60L * 1000L;
        locationEngine.start(appUpdateInterval);
    }

    public void startRequest(long interval, boolean singleShot, String callingPkgName) {
        // A negative interval keeps the current appUpdateInterval, and a non-negative one is
        // raised to at least the configured upload interval.
        appUpdateInterval = clampInterval(interval);
        this.singleShot = singleShot;
        this.callingPackages = callingPkgName;
        Logger.debug("LocationClient","singleShot was set " + this.singleShot +
                "  mAppUpdateInterval:" + appUpdateInterval +
                "  callingPkgNames:" + callingPkgName);

        // The label sent with the usage record. NLP and TNLP give "network", FLP and TFLP give
        // "flp use nlp", and any other mode leaves it empty.
        String flpModel = "";
        if (LocationSdk.ProductType.NLP == NlpConfig.getInstance().getSourceMode() ||
                LocationSdk.ProductType.TNLP == NlpConfig.getInstance().getSourceMode()) {
            flpModel = "network";
        } else if (LocationSdk.ProductType.FLP == NlpConfig.getInstance().getSourceMode() ||
                LocationSdk.ProductType.TFLP == NlpConfig.getInstance().getSourceMode()) {
            flpModel = "flp use nlp";
        }
        // The 1 marks a request start, and stopRequest logs the same record with 0 and an empty
        // interval text.
        UsageStatistics.getInstance(context).
                logRequestChange(this.callingPackages, System.currentTimeMillis(),
                "interval:" + appUpdateInterval,
                1, flpModel);

        // The engine receives true as its requestScan flag and uses it as isFirstLocation, so the
        // first round may start a wifi scan while still locating with cached data.
        locationEngine.request(appUpdateInterval, true, this.callingPackages, this.singleShot);
    }

    public void stopRequest() {
        Logger.debug("LocationClient","removeRequest");
        // The engine keeps the one-day value as its interval, and stop has already removed the
        // queued repeat, so no further rounds run until the next startRequest.
        locationEngine.stop(24L * 60L * 60L * 1000L);
        appUpdateInterval = 24L * 60L * 60L * 1000L;
        String flpModel = "";
        if (LocationSdk.ProductType.NLP == NlpConfig.getInstance().getSourceMode() ||
                LocationSdk.ProductType.TNLP == NlpConfig.getInstance().getSourceMode()) {
            flpModel = "network";
        } else if (LocationSdk.ProductType.FLP == NlpConfig.getInstance().getSourceMode() ||
                LocationSdk.ProductType.TFLP == NlpConfig.getInstance().getSourceMode()) {
            flpModel = "flp use nlp";
        }

        // callingPackages still holds the package from the last startRequest, or null if no
        // request was made yet.
        UsageStatistics.getInstance(context).
                logRequestChange(this.callingPackages, System.currentTimeMillis(),
                "",
                0, flpModel);
    }

    /**
     * Output is written only in NLP and TNLP modes. It shows this client's interval, followed by
     * the engine's own dump.
     */
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        if (LocationSdk.ProductType.NLP == NlpConfig.getInstance().getSourceMode() ||
                LocationSdk.ProductType.TNLP == NlpConfig.getInstance().getSourceMode()) {
            StringBuilder builder = new StringBuilder();
            builder.append("  UpdateTime:");
            builder.append(appUpdateInterval);
            builder.append('\n');
            writer.append(builder);
            if (null != locationEngine) {
                locationEngine.dump(fd, writer, args);
            }
        } else if (LocationSdk.ProductType.FLP == NlpConfig.getInstance().getSourceMode() ||
                LocationSdk.ProductType.TFLP == NlpConfig.getInstance().getSourceMode()) {
            // nothing is dumped in FLP modes
        }
    }
    /**
     * Runs on each provider or mode change. It reads the current state of the "network" provider
     * and passes it to the listener as a boolean.
     */
    private class ProviderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.location.PROVIDERS_CHANGED".equals(action) ||
                    "android.location.MODE_CHANGED".equals(action)) {
                boolean isNlpEnabled = locationManager.isProviderEnabled("network");
                locationListener.onAvailabilityChanged(isNlpEnabled);
            }
        }
    }

    // raises non-negative intervals to the configured minimum; negative keeps the current interval
    private long clampInterval(long interval) {
        Logger.debug("LocationClient","LP: interval=" + interval);

        // Worked example, if getUploadInterval returns 60000: a request of 1000 or of 0 becomes
        // 60000, a request of 120000 stays 120000, and a request of -1 returns the stored
        // appUpdateInterval.
        if (interval >= 0 && interval < (long) NlpConfig.getInstance().getUploadInterval()) {
            interval = (long) NlpConfig.getInstance().getUploadInterval();
        }
        if (interval < 0L) {
            return appUpdateInterval;
        } else {
            return interval;

        }
    }
}
