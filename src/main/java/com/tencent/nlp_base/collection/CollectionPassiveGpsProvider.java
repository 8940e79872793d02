/*
 * Listens to the passive location provider and forwards only fixes that came from the GPS provider
 * to the shared AppContext as GpsInfo events. startUp posts the registration to the given Handler,
 * shutDown removes it, and the started flag makes a repeated call a no-op. The enable and disable
 * callbacks update gpsState, which is stamped onto every later GpsInfo. Timestamps come from
 * TimeCorrector rather than the raw device clock.
 */
package com.tencent.nlp_base.collection;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;

import com.tencent.nlp_base.AppContext;
import com.tencent.nlp_base.gps.GpsInfo;
import com.tencent.nlp_base.log.LogFacade;
import com.tencent.nlp_base.util.TimeCorrector;

public final class CollectionPassiveGpsProvider implements LocationListener {
    private boolean started;
    private final AppContext owner;
    /**
     * Starts at 404 and becomes 0 or 4 only after a GPS disable or enable callback; it is copied
     * into each GpsInfo as it stands.
     */
    private int gpsState = 404;

    public CollectionPassiveGpsProvider(final AppContext locator) {
        this.owner = locator;
    }

    public final void startUp(final Handler handler) {
        if (started) {
            return;
        }
        started = true;

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Passive updates arrive at most every 2000 ms with no minimum distance.
                    // Registering inside the posted task makes callbacks arrive on the handler's
                    // looper.
                    owner.locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 2000L, 0.0F, CollectionPassiveGpsProvider.this);
                } catch (Throwable e) {
                	LogFacade.errorWithThrowable("CollectionPassiveGpsProvider", "CollectionPassiveGpsProvider -> startUpLocked -> request passive gps failed.", e);
                }
            }
        });


        // Logged as soon as the task is queued, before the registration has run or could have
        // failed.
        String logMsg = "CollectionPassiveGpsProvider -> startUpLocked";

        LogFacade.infoWithCode("CollectionPassiveGpsProvider", logMsg, -1, false);
    }

    public final void shutDown() {
        if (!started) {
            return;
        }
        started = false;
        try {
            // Runs on the caller's thread, not through the handler.
            owner.locationManager.removeUpdates(this);
        } catch (Throwable e) {
        	LogFacade.errorWithThrowable("CollectionPassiveGpsProvider", "CollectionPassiveGpsProvider -> shutDownLocked -> fail.", e);
        }
        final String logMsg = "CollectionPassiveGpsProvider -> shutDownLocked";
        LogFacade.infoWithCode("CollectionPassiveGpsProvider", logMsg, -1, false);
    }

    @Override
    public final void onLocationChanged(final Location location) {
        try {
            // The passive provider can also report fixes from other providers; only GPS fixes
            // pass, and a null location is dropped.
            if ((location != null) && (LocationManager.GPS_PROVIDER.equals(location.getProvider()))) {
                final String logMsg = "CollectionPassiveGpsProvider -> onLocationChanged -> " + DateFormat.format("yyyy-MM-dd kk:mm:ss", TimeCorrector.getCorrectedTime()) + "," + location.toString();
                LogFacade.infoWithCode("CollectionPassiveGpsProvider", logMsg, -1, true);
                // getCorrectedTime is read again here, so the event time can differ slightly from
                // the time in the log line above.
                GpsInfo localGpsInfo = new GpsInfo(location, TimeCorrector.getCorrectedTime(), gpsState);
                owner.postEvent(localGpsInfo);
            }

        } catch (Throwable e) {
        	LogFacade.errorWithThrowable("CollectionPassiveGpsProvider", e.toString(), e);
        }
    }

    @Override
    public final void onProviderDisabled(final String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            final String logMsg = "CollectionPassiveGpsProvider -> onProviderDisabled -> gps is disabled";
            LogFacade.infoWithCode("CollectionPassiveGpsProvider", logMsg, -1, false);
            gpsState = 0;
        }
    }

    @Override
    public final void onProviderEnabled(final String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            final String logMsg = "CollectionPassiveGpsProvider -> onProviderEnabled -> gps is enabled";
            LogFacade.infoWithCode("CollectionPassiveGpsProvider", logMsg, -1, false);
            gpsState = 4;
        }
    }


    @Override
    public final void onStatusChanged(final String provider, final int status, final Bundle extras) {
    }
}
