/*
 * Wraps one channel's JSON settings and answers each question with an optX call and a built-in
 * default, so a missing key never throws. Network and clock readings come from AppHub rather than
 * from the JSON.
 */
package com.amap.android.location.module.upload;

import com.amap.location.support.AppHub;

import org.json.JSONObject;

/**
 * One up-tunnel channel's settings, read from its JSON (the keys UpTunnelManager writes), with the
 * k.stats.Config answers the channel's uploader asks for.
 */
abstract class UploadChannelConfig {
    protected JSONObject json;

    UploadChannelConfig(JSONObject json) {
        update(json);
    }

    public void update(JSONObject json) {
        // A null JSON becomes an empty object, so every getter then returns its default.
        this.json = json == null ? new JSONObject() : json;
    }

    /** Most bytes kept for upload. */
    public long getLimit() {
        return json.optLong("maxSizeInDB", 200000);
    }

    /** Upload on Wi-Fi (network type 1) or mobile (any other). */
    public boolean isAllowed(int networkType) {
        // Both keys default to false, so a channel uploads on no network until its JSON enables
        // it.
        return json.optBoolean(networkType == 1 ? "enableUploadWifi" : "enableUploadMobile", false);
    }

    /** Bytes per request on the given network type. */
    public long getBytesFor(int networkType) {
        // Example: type 1 reads sizeOfPerRequestWifi, while type 0 or 2 reads the mobile key.
        // Either gives 20000 when absent.
        return json.optLong(networkType == 1 ? "sizeOfPerRequestWifi" : "sizeOfPerRequestMobile", 20000);
    }

    public long getTotalBytes() {
        return getLimit();
    }

    /** How long a record stays valid. */
    public long getDurationFor(int type) {
        // The type is ignored; one validity, a day by default, applies to every record.
        return json.optLong("validityTimeInDB", 86400000L);
    }

    public long getMinInterval() {
        return json.optLong("timeGapOfAutoUpload", 600000L);
    }

    public long getTimeout() {
        return json.optLong("uploadTimeout", 30000L);
    }

    /**
     * Fixed answers: the screen is always taken as on, and the device as not charging.
     */
    public boolean isScreenOn() {
        return true;
    }

    public boolean isCharging() {
        return false;
    }

    public int getNetworkType() {
        // 0 when no system service is registered with AppHub.
        return AppHub.getSystem() == null ? 0 : AppHub.getSystem().getNetworkType();
    }

    public long getElapsedMillis() {
        return AppHub.getClock().elapsedRealtime();
    }

    public long getCurrentTime() {
        return AppHub.getClock().currentTimeMillis();
    }

    public void reset() {
    }
}
