/*
 * Carries one server fix as an immutable LocationFix. Builder.build parses the reply, attaches
 * source, cost and qimei as extras, and stamps the corrected time. verify then rejects a fix off
 * the globe or without positive accuracy, and record logs one that passed. EMPTY stands in for a
 * failed request.
 */
package com.tencent.nlp_base.location.json;

import android.os.Bundle;

import com.tencent.nlp_base.location.provider.LocationFix;
import com.tencent.nlp_base.log.LogFacade;
import com.tencent.nlp_base.util.TimeCorrector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fix from the location server. The server answers
 * {"location":{"latitude":..,"longitude":..,"accuracy":..}}, or an answer without "location"
 * when it knows none of what it was sent.
 */
public final class LocationResult implements LocationFix {
    /** No position (0, 0, accuracy 0): what a failed request reports. */
    public static final LocationResult EMPTY = new LocationResult(0, 0, 0, 0, new Bundle());

    private final double latitude;
    private final double longitude;
    private final float accuracy;
    private final long time;
    /**
     * Never handed out directly; getExtras returns a copy each time.
     */
    private final Bundle extras;

    private LocationResult(double latitude, double longitude, float accuracy, long time, Bundle extras) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.time = time;
        this.extras = extras;
    }

    /** Refuses a position off the globe or without a positive accuracy. */
    public static void verify(LocationResult result) throws JSONException {
        // Written as !(accuracy > 0) so that a NaN accuracy fails too. EMPTY, with accuracy 0,
        // never passes.
        if (result == null || Math.abs(result.latitude) > 90 || Math.abs(result.longitude) > 180
                || !(result.accuracy > 0)) {
            throw new JSONException("no valid position: " + result);
        }
    }

    /** Records an accepted fix in the log. */
    public static void record(LocationResult result) {
        LogFacade.infoWithCode("TxLocationResult", "location: " + result, 161, false);
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public long getTime() {
        return time;
    }

    /** A copy, so that a caller's changes stay with its own Location. */
    @Override
    public Bundle getExtras() {
        return new Bundle(extras);
    }

    @Override
    public float getAccuracy() {
        return accuracy;
    }

    @Override
    public String toString() {
        return "LocationResult [" + latitude + "," + longitude + " acc=" + accuracy + " time=" + time + "]";
    }

    public static final class Builder {
        /**
         * Set by the caller before build. response is the server's text, and source, cost and
         * qimei end up in the extras.
         */
        public String response;
        public String requestJson;
        public String source;
        public int cost;
        public String qimei;

        /** Throws when the response is no JSON or holds no location. */
        public LocationResult build() throws JSONException {
            // A null response becomes "" and fails like any other non-JSON text. JSONObject throws
            // for bad text, and getJSONObject throws when "location" is missing.
            JSONObject location = new JSONObject(response == null ? "" : response).getJSONObject("location");
            Bundle extras = new Bundle();
            extras.putString("source", source);
            extras.putInt("cost", cost);
            // qimei is left out rather than stored as null, while source is stored even when it is
            // null.
            if (qimei != null) {
                extras.putString("qimei", qimei);
            }
            // getDouble accepts numbers or numeric strings and throws for a missing key, and
            // accuracy is narrowed to float. The time is the corrected clock at build time, not
            // the time of the request.
            return new LocationResult(location.getDouble("latitude"), location.getDouble("longitude"),
                    (float) location.getDouble("accuracy"), TimeCorrector.getCorrectedTime(), extras);
        }
    }
}
