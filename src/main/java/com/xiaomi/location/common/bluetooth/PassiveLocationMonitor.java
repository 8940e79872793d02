/*
 * Asks the platform for passive location updates and forwards each fix to registered callbacks.
 * startMonitoring waits 5 seconds and then requests passive-provider updates, but only when
 * location is enabled and fine-location permission is granted. While location is disabled, it
 * checks again every 30 seconds. stopMonitoring removes the update request and cancels every
 * pending start or retry. The requesting flag is shared by the delayed task, the stop call and
 * LocationForwarder.
 */
package com.xiaomi.location.common.bluetooth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.common.util.DeviceUtils;
import com.xiaomi.location.common.util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("MissingPermission")
public class PassiveLocationMonitor {

    public interface LocationCallback {
        void onLocation(Location location);
    }

    private static PassiveLocationMonitor instance;

    public static PassiveLocationMonitor getInstance() {
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new PassiveLocationMonitor(context);
        }
    }

    /**
     * Guarded by its own lock in add, remove and notify; callbacks run while that lock is held.
     */
    private final List<LocationCallback> listeners = new ArrayList<>();

    private final LocationForwarder locationForwarder;

    /**
     * Set true only inside the delayed task and false only in stopMonitoring; LocationForwarder
     * checks it before forwarding.
     */
    private boolean requesting;

    private Context context;

    private LocationManager locationManager;

    private Handler handler;

    /**
     * Caches a true result so isLocationEnabled stops querying once location has been seen
     * enabled.
     */
    private boolean locationEnabled = false;

    private PassiveLocationMonitor(Context context) {
        this.context = context;
        locationForwarder = new LocationForwarder();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Bound to the constructing thread's looper; the delayed tasks run there, and so do the
        // update callbacks requested from them.
        handler = new Handler();
    }

    public void startMonitoring() {
        // Example: with location off, the second branch re-calls startMonitoring every 30000 ms
        // until location turns on; the first branch then requests updates 5000 ms later.
        if (!requesting && isLocationEnabled()) {
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (locationManager == null) {
                                locationManager = (LocationManager)
                                        context.getSystemService(Context.LOCATION_SERVICE);
                            }

                            if (locationManager == null) {
                                return;
                            }

                            if (!PermissionUtil.hasPermission(context,
                                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                                return;
                            }
                            // Set before the request, so it stays true even if
                            // requestLocationUpdates throws, and later startMonitoring calls do
                            // nothing until stopMonitoring.
                            requesting = true;
                            try {
                                // Passive provider with a 1000 ms minimum interval and a 0 m
                                // minimum distance, so it relays fixes that other requesters
                                // trigger.
                                locationManager.requestLocationUpdates(
                                        LocationManager.PASSIVE_PROVIDER,
                                        1000,
                                        0f,
                                        locationForwarder);
                            } catch (Exception e) {
                                Logger.error("PassiveLocationMonitor",
                                        "request location e:" + e.toString());
                            }
                        }
                    },
                    5000);
        } else if (!requesting && !isLocationEnabled()) {
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            startMonitoring();
                        }
                    },
                    30 * 1000);
        }
    }

    public void stopMonitoring() {

        if (requesting) {
            requesting = false;
            if (locationManager != null
                    && PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                try {
                    locationManager.removeUpdates(locationForwarder);
                } catch (Exception e) {
                    Logger.error("PassiveLocationMonitor",
                            "remove location e:" + e.toString());
                }
            }
        }
        // Runs even when not requesting, so a pending delayed start or 30-second retry is also
        // cancelled.
        handler.removeCallbacksAndMessages(null);
    }

    public void addListener(LocationCallback listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(LocationCallback listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private boolean isLocationEnabled() {
        if (!this.locationEnabled) {
            this.locationEnabled = DeviceUtils.isLocationEnabled(context);
        }
        return locationEnabled;
    }

    private void notifyLocation(Location location) {
        synchronized (listeners) {
            for (LocationCallback listener : listeners) {
                listener.onLocation(location);
            }
        }
    }

    private class LocationForwarder implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // Drops fixes that arrive after stopMonitoring cleared the flag.
            if (!requesting) {
                return;
            }
            notifyLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }
}
