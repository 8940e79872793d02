/*
 * Listens on the passive provider from the main looper and keeps a short, newest-first buffer of
 * the fixes whose provider is GPS; request building reads it through getGpsList. The listener
 * writes on the main thread while requests read from other threads, such as the verify thread, so
 * both sides hold the instance lock. start must have run for the buffer to fill; until then
 * getGpsList returns an empty list.
 */
package com.xiaomi.location.reqdata;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.nlp.NlpConfig;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the last GPS fixes that other apps caused (heard on the passive provider), for the
 * gpsList of a server request. They are handed out only while cloud config "gps_enable" is on.
 */
public class GpsLocationManager {

    private static final String TAG = "GpsLocationManager";
    private static final int MAX_FIXES = 5;
    /**
     * Checked when reading, not when storing: a fix stays in the buffer until newer ones push it
     * out, but one older than this is not handed out.
     */
    private static final long MAX_AGE_MS = 60 * 1000;

    private static GpsLocationManager instance;

    private final LinkedList<Location> fixes = new LinkedList<>();
    private final LocationListener listener = this::onLocation;
    private boolean started;

    public static synchronized GpsLocationManager getInstance() {
        if (instance == null) {
            instance = new GpsLocationManager();
        }
        return instance;
    }

    private GpsLocationManager() {
    }

    /** Calling it again has no effect once listening has started. */
    public synchronized void start(Context context) {
        if (started) {
            return;
        }
        // A failure here, for example a missing location permission, leaves started false, so a
        // later start tries again.
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, listener,
                    Looper.getMainLooper());
            started = true;
        } catch (Exception e) {
            Logger.error(TAG, "start e:" + e);
        }
    }

    private synchronized void onLocation(Location location) {
        if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
            fixes.addFirst(location);
            // Caps the buffer: a sixth fix pushes out the oldest, so at most five are ever kept.
            if (fixes.size() > MAX_FIXES) {
                fixes.removeLast();
            }
        }
    }

    /** The fixes of the last minute, newest first; empty while "gps_enable" is off. */
    public synchronized List<ReqData.SpareInfo.GpsLocationInfo> getGpsList() {
        List<ReqData.SpareInfo.GpsLocationInfo> list = new ArrayList<>();
        if (!NlpConfig.getInstance().isGpsEnabled()) {
            return list;
        }
        for (Location l : fixes) {
            // Age is measured against wall-clock time: with the 60000 ms limit, a fix stamped
            // 60000 ms ago is kept and one stamped 60001 ms ago is skipped.
            if (System.currentTimeMillis() - l.getTime() <= MAX_AGE_MS) {
                list.add(new ReqData.SpareInfo.GpsLocationInfo.GpsLocationInfoBuilder()
                        .setProvider(l.getProvider()).setLon(l.getLongitude()).setLat(l.getLatitude())
                        .setAcc(l.getAccuracy()).setSpeed(l.getSpeed()).setUtc(l.getTime()).build());
            }
        }
        return list;
    }
}
