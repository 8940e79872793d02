/*
 * Holds one Wi-Fi access point reading, with optional RTT distance data kept in private fields set
 * through setters. The five-argument constructor cuts ssid to maxSsidLength characters. copy
 * rebuilds through that constructor and then copies the three private fields. toJson writes the
 * distance keys only when rtt is true, and toString falls back to an empty string when toJson
 * returns null.
 */
package com.xiaomi.location.common.status;

import com.xiaomi.location.common.log.Logger;

import org.json.JSONObject;

public final class WifiInfo2 {
    private static int maxSsidLength;
    public String bssid;
    private int distanceMm;
    private int distanceStdDevMm;
    public int dbm;
    public int frequency;
    public boolean registered;
    private boolean rtt;
    public String ssid;

    @Override
    public Object clone() {
        return copy();
    }

    static {
        // Shared limit for every instance, read by the constructor.
        maxSsidLength = 255;
    }

    public WifiInfo2() {
        this.distanceMm = 0;
        this.distanceStdDevMm = 0;
        this.rtt = false;
    }

    public WifiInfo2(String bssid, String ssid, int dbm, boolean registered, int frequency) {
        this.distanceMm = 0;
        this.distanceStdDevMm = 0;
        this.rtt = false;
        this.bssid = bssid;
        // A null ssid is stored as null; a 300-character one keeps its first 255 characters.
        if (ssid == null || ssid.length() <= maxSsidLength) {
            this.ssid = ssid;
        } else {
            this.ssid = ssid.substring(0, maxSsidLength);
        }
        this.dbm = dbm;
        this.registered = registered;
        this.frequency = frequency;
    }

    public void setRtt(boolean rtt) {
        this.rtt = rtt;
    }

    public void setDistanceMm(int distanceMm) {
        this.distanceMm = distanceMm;
    }

    public void setDistanceStdDevMm(int distanceStdDevMm) {
        this.distanceStdDevMm = distanceStdDevMm;
    }

    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            if (this.rtt) {
                // With rtt set the JSON also carries dismm and disstddevmm; otherwise those keys
                // are absent, not zero.
                json.put("radio", "WIFI").put("bssid", this.bssid).put("ssid", this.ssid).put("registered", this.registered).put("frequency", this.frequency).put("dbm", this.dbm).put("isrtt", this.rtt).put("dismm", this.distanceMm).put("disstddevmm", this.distanceStdDevMm);
            } else {
                json.put("radio", "WIFI").put("bssid", this.bssid).put("ssid", this.ssid).put("registered", this.registered).put("frequency", this.frequency).put("dbm", this.dbm).put("isrtt", this.rtt);
            }
            return json;
        } catch (Exception e) {
            Logger.error("InfoWifi", "json ex:" + e.toString());
            return null;
        }
    }

    public WifiInfo2 copy() {
        // Going through the constructor reapplies the ssid limit, which changes nothing here since
        // the stored ssid already fits.
        WifiInfo2 result = new WifiInfo2(this.bssid, this.ssid, this.dbm, this.registered, this.frequency);
        result.rtt = this.rtt;
        result.distanceMm = this.distanceMm;
        result.distanceStdDevMm = this.distanceStdDevMm;
        return result;
    }

    @Override
    public String toString() {
        JSONObject toJson = toJson();
        return toJson != null ? toJson.toString() : "";
    }
}
