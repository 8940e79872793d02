/*
 * Lazily fetches and caches Android system services, plus the PackageManager, from the application
 * context held by AppHub. Every getter uses double-checked locking on the class monitor, so all
 * seven share one lock and only the first caller of each does the lookup. A null lookup is logged
 * and left uncached, so the next call tries again.
 */
package com.amap.icecream.gather.signal.impl.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.amap.location.support.AppHub;
import com.amap.location.support.log.Logger;

public class SystemServiceHelper {

    /**
     * Volatile so that a thread reading a non-null value outside the lock sees a fully published
     * reference.
     */
    private static volatile LocationManager locationManager;
    /**
     * Returns the cached LocationManager, building it on first use; may return null, which callers
     * must handle.
     */
    public static LocationManager getLocationManager() {
        if (locationManager == null) {
            synchronized (SystemServiceHelper.class) {
                if (locationManager == null) {
                    // Going through getApplicationContext means the cached service comes from the
                    // application-wide context, which lives as long as the process, rather than
                    // from whatever Context AppHub holds.
                    locationManager = (LocationManager)((Context) AppHub.getContext())
                            .getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                }
            }
        }

        // This check sits outside the lock and runs on every call while the service stays
        // unavailable, so a device lacking it logs each time.
        if (locationManager == null) {
            Logger.info("SystemServerHelper", "get null location manager");
        }

        return locationManager;
    }

    private static volatile TelephonyManager telephonyManager;
    /**
     * Same lazy, retry-on-null pattern as getLocationManager, keyed on TELEPHONY_SERVICE; a null
     * result is possible and is returned to the caller.
     */
    public static TelephonyManager getTelephonyManager() {
        if (telephonyManager == null) {
            synchronized (SystemServiceHelper.class) {
                if (telephonyManager == null) {
                    telephonyManager = (TelephonyManager)((Context) AppHub.getContext())
                            .getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                }
            }
        }

        if (telephonyManager == null) {
            Logger.info("SystemServerHelper", "get null phone manager");
        }

        return telephonyManager;
    }

    private static volatile ConnectivityManager connectivityManager;
    /**
     * Same pattern, keyed on CONNECTIVITY_SERVICE; the shared class lock means this can briefly
     * wait on another getter's first lookup.
     */
    public static ConnectivityManager getConnectivityManager() {
        if (connectivityManager == null) {
            synchronized (SystemServiceHelper.class) {
                if (connectivityManager == null) {
                    connectivityManager = (ConnectivityManager)((Context) AppHub.getContext())
                            .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                }
            }
        }

        if (connectivityManager == null) {
            Logger.info("SystemServerHelper", "get null connectivity manager");
        }

        return connectivityManager;
    }

    private static volatile WifiManager wifiManager;
    /**
     * Same pattern, keyed on WIFI_SERVICE and fetched from the application context.
     */
    public static WifiManager getWifiManager() {
        if (wifiManager == null) {
            synchronized (SystemServiceHelper.class) {
                if (wifiManager == null) {
                    wifiManager = (WifiManager)((Context) AppHub.getContext())
                            .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                }
            }
        }

        if (wifiManager == null) {
            Logger.info("SystemServerHelper", "get null wifi manager");
        }

        return wifiManager;
    }

    private static volatile PowerManager powerManager;
    /**
     * Same pattern, keyed on POWER_SERVICE.
     */
    public static PowerManager getPowerManager() {
        if (powerManager == null) {
            synchronized (SystemServiceHelper.class) {
                if (powerManager == null) {
                    powerManager = (PowerManager)((Context) AppHub.getContext())
                            .getApplicationContext().getSystemService(Context.POWER_SERVICE);
                }
            }
        }

        if (powerManager == null) {
            Logger.info("SystemServerHelper", "get null power manager");
        }

        return powerManager;
    }

    private static volatile SensorManager sensorManager;
    /**
     * Same pattern, keyed on SENSOR_SERVICE.
     */
    public static SensorManager getSensorManager() {
        if (sensorManager == null) {
            synchronized (SystemServiceHelper.class) {
                if (sensorManager == null) {
                    sensorManager = (SensorManager)((Context) AppHub.getContext())
                            .getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
                }
            }
        }

        if (sensorManager == null) {
            Logger.info("SystemServerHelper", "get null sensor manager");
        }

        return sensorManager;
    }

    private static volatile PackageManager packageManager;
    /**
     * Uses Context.getPackageManager instead of getSystemService, but keeps the same caching,
     * locking and null logging as the other getters.
     */
    public static PackageManager getPackageManager2() {
        if (packageManager == null) {
            synchronized (SystemServiceHelper.class) {
                if (packageManager == null) {
                    packageManager = ((Context) AppHub.getContext())
                            .getApplicationContext().getPackageManager();
                }
            }
        }

        if (packageManager == null) {
            Logger.info("SystemServerHelper", "get null package manager");
        }


        return packageManager;
    }
}
