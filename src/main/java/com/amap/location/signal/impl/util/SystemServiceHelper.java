/*
 * Lazily fetches Android system services and the PackageManager from the application context and
 * caches each in a volatile static field. Every getter uses the same double-checked pattern: an
 * unlocked null check, then a second check while holding the class lock, so concurrent first calls
 * fetch the service once. The result of AppHub.getContext() is cast to Context, so it must be an
 * Android Context or the cast throws. A null service is logged and not cached, so the next call
 * tries the fetch again.
 */
package com.amap.location.signal.impl.util;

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
     * volatile makes a manager stored inside the lock visible to threads that read it through the
     * unlocked first check.
     */
    private volatile static LocationManager locationManager;
    private volatile static TelephonyManager telephonyManager;
    private volatile static ConnectivityManager connectivityManager;
    private volatile static WifiManager wifiManager;
    private volatile static PowerManager powerManager;
    private volatile static SensorManager sensorManager;
    private volatile static PackageManager packageManager;

    /**
     * All seven getters synchronize on SystemServiceHelper.class, so their first fetches wait on
     * each other even for different services.
     */
    public static LocationManager getLocationManager() {
        if (locationManager == null) {
            synchronized (SystemServiceHelper.class) {
                if (locationManager == null) {
                    // The service comes from the application context rather than the one AppHub
                    // returns, so the cached manager is tied to the application's lifetime.
                    locationManager = (LocationManager) ((Context) AppHub.getContext())
                            .getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                }
            }
        }
        // The log runs after the lock is released and on every call that still finds null, so a
        // missing service is reported each time it is asked for.
        if (locationManager == null) {
            Logger.info("SystemServerHelper", "get null location manager");
        }
        return locationManager;
    }

    public static TelephonyManager getTelephonyManager() {
        if (telephonyManager == null) {
            synchronized (SystemServiceHelper.class) {
                if (telephonyManager == null) {
                    telephonyManager = (TelephonyManager) ((Context) AppHub.getContext())
                            .getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                }
            }
        }
        if (telephonyManager == null) {
            Logger.info("SystemServerHelper", "get null phone manager");
        }
        return telephonyManager;
    }

    public static ConnectivityManager getConnectivityManager() {
        if (connectivityManager == null) {
            synchronized (SystemServiceHelper.class) {
                if (connectivityManager == null) {
                    connectivityManager = (ConnectivityManager) ((Context) AppHub.getContext())
                            .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                }
            }
        }
        if (connectivityManager == null) {
            Logger.info("SystemServerHelper", "get null connectivity manager");
        }
        return connectivityManager;
    }

    public static WifiManager getWifiManager() {
        if (wifiManager == null) {
            synchronized (SystemServiceHelper.class) {
                if (wifiManager == null) {
                    wifiManager = (WifiManager) ((Context) AppHub.getContext())
                            .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                }
            }
        }
        if (wifiManager == null) {
            Logger.info("SystemServerHelper", "get null wifi manager");
        }
        return wifiManager;
    }

    public static PowerManager getPowerManager() {
        if (powerManager == null) {
            synchronized (SystemServiceHelper.class) {
                if (powerManager == null) {
                    powerManager = (PowerManager) ((Context) AppHub.getContext())
                            .getApplicationContext().getSystemService(Context.POWER_SERVICE);
                }
            }
        }
        if (powerManager == null) {
            Logger.info("SystemServerHelper", "get null power manager");
        }
        return powerManager;
    }

    public static SensorManager getSensorManager() {
        if (sensorManager == null) {
            synchronized (SystemServiceHelper.class) {
                if (sensorManager == null) {
                    sensorManager = (SensorManager) ((Context) AppHub.getContext())
                            .getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
                }
            }
        }
        if (sensorManager == null) {
            Logger.info("SystemServerHelper", "get null sensor manager");
        }
        return sensorManager;
    }


    public static PackageManager getPackageManager() {
        if (packageManager == null) {
            synchronized (SystemServiceHelper.class) {
                if (packageManager == null) {
                    // PackageManager is not a getSystemService service, so it is read straight
                    // from the application context, with the same caching.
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
