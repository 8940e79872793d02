/*
 * Checks a vendor fix on a dedicated handler thread: the caller's thread does the cheap gate and
 * captures the fix, and the background thread builds, sends and parses the request. The result is
 * only logged, as the distance between the two fixes; nothing goes back to the caller. init must
 * run once before getInstance returns anything but null.
 */
package com.xiaomi.location.reqdata;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;

import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.common.status.LocationInfo;
import com.xiaomi.location.common.util.HttpResponse2;
import com.xiaomi.location.nlp.NlpConfig;

/**
 * Checks a vendor fix against the app's own server in the background: the same request as a
 * server fix, with the vendor's answer in SpareInfo.sdk, sent while cloud config "u_l_v" is on.
 */
public class LocationVerifyManager {

    private static final String TAG = "LocationVerifyManager";
    private static final int TYPE_VERIFY = 2;

    private static LocationVerifyManager instance;

    private final Context context;
    private final Handler handler;

    /**
     * Later calls keep the first context and thread.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new LocationVerifyManager(context);
        }
    }

    /** Null until init has run. */
    public static LocationVerifyManager getInstance() {
        return instance;
    }

    private LocationVerifyManager(Context context) {
        this.context = context;
        // The thread is started here and kept for the life of the singleton, so checks run one
        // after another on it.
        HandlerThread thread = new HandlerThread("metoknlp_verify");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * provider is the vendor's name and durMs the time its fix took; nothing is sent while
     * "u_l_v" is off.
     */
    public void verifyInBackground(final String tag, final Location location, final String provider,
            final long durMs, final LocationInfo info) {
        // The gate is read at call time: a check queued while "u_l_v" is on still runs if the flag
        // turns off before the thread reaches it.
        if (location == null || !NlpConfig.getInstance().isUploadValid()) {
            return;
        }
        // The fix's values are copied into sdk now, on the caller's thread, before the work is
        // posted.
        final ReqData.SpareInfo.SdkLocationInfo sdk = new ReqData.SpareInfo.SdkLocationInfo.SdkLocationInfoBuilder()
                .setNlpName(provider).setLon(location.getLongitude()).setLat(location.getLatitude())
                .setAcc((double) location.getAccuracy()).setUtc(location.getTime())
                .setNlpType(location.getProvider()).setDur(durMs).build();
        handler.post(new Runnable() {
            @Override
            public void run() {
                HttpResponse2 response = LocationServer.send(context,
                        LocationServer.buildRequest(info, tag, sdk), TYPE_VERIFY);
                Location server = LocationServer.parseLocationResponse(response);
                if (server != null) {
                    // distanceTo gives meters; nothing is logged when the server returned no fix.
                    Logger.debug(TAG, provider + " fix is " + server.distanceTo(location)
                            + " m from the server fix");
                }
            }
        });
    }
}
