/*
 * Holds one Bluetooth device record, with copy, JSON and string forms. Both constructors first set
 * the same defaults, and the nine-argument one then overwrites the fields it takes. So state,
 * paired, connected and inScan keep their defaults until their setters run. copy builds a new
 * record through that constructor and then calls those four setters, while clone and toString
 * delegate to copy and toJson.
 */
package com.xiaomi.location.common.status;

import android.os.ParcelUuid;

import com.xiaomi.location.common.log.Logger;

import org.json.JSONObject;

public class BtInfo {
    public String address;
    public int deviceClass;
    public int describe;
    public boolean enabled;
    public int majorClass;
    public String name;
    public int rssi;
    private int state;
    public ParcelUuid[] uuids;
    public int type;

    private boolean connected;
    private boolean inScan;
    private boolean paired;

    @Override
    public Object clone() {

        return copy();
    }

    public BtInfo() {
        this.enabled = false;
        this.majorClass = 7936;
        this.deviceClass = 7936;
        this.name = "";
        this.address = "02:00:00:00:00:00";
        // rssi starts at Short.MIN_VALUE, -32768, until a reading is given.
        this.rssi = Short.MIN_VALUE;
        this.type = -1;
        this.state = 10;
        this.paired = false;
        this.connected = false;
        this.inScan = false;
    }

    public BtInfo(boolean enabled, String name, String address, int type, int majorClass, int deviceClass, int rssi, ParcelUuid[] uuids, int describe) {
        // Repeats the default assignments before the parameters overwrite most of them; uuids
        // keeps the caller's array reference.
        this.enabled = false;
        this.majorClass = 7936;
        this.deviceClass = 7936;
        this.name = "";
        this.address = "02:00:00:00:00:00";
        this.rssi = Short.MIN_VALUE;
        this.type = -1;
        this.state = 10;
        this.paired = false;
        this.connected = false;
        this.inScan = false;
        this.enabled = enabled;
        this.name = name;
        this.address = address;
        this.type = type;
        this.majorClass = majorClass;
        this.deviceClass = deviceClass;
        this.rssi = rssi;
        this.uuids = uuids;
        this.describe = describe;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setPaired(boolean paired) {
        this.paired = paired;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setInScan(boolean inScan) {
        this.inScan = inScan;
    }

    public int getState() {
        return this.state;
    }

    public boolean isPaired() {
        return this.paired;
    }

    public boolean isConnected() {
        return this.connected;
    }

    public boolean isInScan() {
        return this.inScan;
    }

    public String getUuidsString() {
        // Joins each element's string form with ';' and no trailing separator, so entries u1 and
        // u2 give "u1;u2". A null or empty array gives "".
        String str = "";
        if (this.uuids == null || this.uuids.length <= 0) {
            return str;
        }
        try {
            int i = 0;
            String joined = str;
            while (i < this.uuids.length) {
                str = joined + (i == 0 ? "" : ";") + this.uuids[i];
                i++;
                joined = str;
            }
            return joined;
        } catch (Exception e) {
            Logger.error("InfoBT", "Uuids e:" + e);
            return str;
        }
    }

    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            // The three flags come from the getters and uuids from getUuidsString.
            json.put("name", this.name).put("address", this.address).put("majorclass", this.majorClass).put("deviceclass", this.deviceClass).put("rssi", this.rssi).put("state", this.state).put("type", this.type).put("uuids", getUuidsString()).put("describe", this.describe).put("ispaired", isPaired()).put("isconnect", isConnected()).put("isinscan", isInScan());
            return json;
        } catch (Exception e) {
            Logger.error("InfoBT", "json ex:" + e.toString());
            // null tells callers the JSON failed; toString maps it to an empty string.
            return null;
        }
    }

    public BtInfo copy() {
        ParcelUuid[] uuidsCopy = null;
        try {
            // Only a non-empty array is copied, into a new array holding the same ParcelUuid
            // objects; an empty one becomes null in the copy.
            if (!(this.uuids == null || this.uuids.length <= 0)) {
                uuidsCopy = new ParcelUuid[this.uuids.length];
                System.arraycopy(this.uuids, 0, uuidsCopy, 0, this.uuids.length);
            }
        } catch (Exception e) {
            Logger.error("InfoBT", "BT clone e:" + e.toString());
        }
        BtInfo btInfo = new BtInfo(this.enabled, this.name, this.address, this.type, this.majorClass, this.deviceClass, this.rssi, uuidsCopy, this.describe);
        // The constructor does not take these four fields, so without these setters the copy would
        // keep defaults such as state 10.
        btInfo.setState(this.state);
        btInfo.setPaired(this.paired);
        btInfo.setConnected(this.connected);
        btInfo.setInScan(this.inScan);
        return btInfo;
    }

    @Override
    public String toString() {
        JSONObject json = toJson();
        return json != null ? json.toString() : "";
    }
}
