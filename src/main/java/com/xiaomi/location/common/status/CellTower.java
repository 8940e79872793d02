/*
 * Holds one cell tower reading as public fields, with a copy, a hex key and a JSON form. The
 * constructor takes radio type, registered flag and source, and callers assign everything else
 * afterward. toJson writes common keys for every tower and adds extra keys chosen by radioType,
 * and toString prints that JSON.
 */
package com.xiaomi.location.common.status;

import com.xiaomi.location.common.log.Logger;

import org.json.JSONObject;

public class CellTower {
    public int cid;
    public int dbm;
    public int lac;
    public double lat;
    public double lon;
    public int mcc;
    public int mnc;
    public int networkType;
    public long nci;
    public int nrarfcn;
    public int pci;
    public String radio;
    public boolean registered;
    public int psc;
    public int radioType;
    public int sid;
    public int source;
    public int ta;
    public long timestamp;

    @Override
    public Object clone() {
        return copy();
    }

    public CellTower(int radioType, boolean registered, int source) {
        this.radioType = 0;
        this.mcc = 0;
        this.mnc = 0;
        this.lac = 0;
        this.cid = 0;
        this.timestamp = 0;
        this.radioType = radioType;
        this.registered = registered;
        this.source = source;
    }

    public CellTower copy() {
        // Copies each field, the three constructor ones through the constructor and the rest by
        // assignment, so a new field must be added here too.
        CellTower cellTower = new CellTower(this.radioType, this.registered, this.source);
        cellTower.radio = this.radio;
        cellTower.mcc = this.mcc;
        cellTower.mnc = this.mnc;
        cellTower.lac = this.lac;
        cellTower.cid = this.cid;
        cellTower.lat = this.lat;
        cellTower.lon = this.lon;
        cellTower.pci = this.pci;
        cellTower.ta = this.ta;
        cellTower.nci = this.nci;
        cellTower.sid = this.sid;
        cellTower.dbm = this.dbm;
        cellTower.psc = this.psc;
        cellTower.networkType = this.networkType;
        cellTower.nrarfcn = this.nrarfcn;
        cellTower.timestamp = this.timestamp;
        return cellTower;
    }

    public String getCellKey() {
        // Concatenates mcc, mnc, lac and cid as lower-case hex padded to 3, 4, 8 and 8 digits, so
        // mcc 1, mnc 2, lac 3 and cid 255 give "001000200000003000000ff". Wider values are not
        // truncated and negative ints print as 8 hex digits, so key length can vary.
        return String.format("%03x%04x%08x%08x", new Object[]{Integer.valueOf(this.mcc), Integer.valueOf(this.mnc), Integer.valueOf(this.lac), Integer.valueOf(this.cid)});
    }

    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("radio", this.radio).put("mcc", this.mcc).put("mnc", this.mnc).put("lac", this.lac).put("cid", this.cid).put("registered", this.registered).put("source", this.source).put("ntype", this.networkType).put("dbm", this.dbm);
            // Radio-specific fields
            switch (this.radioType) {
                // radioType 1 and 4 both add psc; 2 adds lon, lat and sid; 3 adds pci and ta; 5
                // adds nrarfcn and nci; any other value adds nothing.
                case 1:
                    json.put("psc", this.psc);
                    break;
                case 2:
                    json.put("lon", this.lon);
                    json.put("lat", this.lat);
                    json.put("sid", this.sid);
                    break;
                case 3:
                    json.put("pci", this.pci);
                    json.put("ta", this.ta);
                    break;
                case 4:
                    json.put("psc", this.psc);
                    break;
                case 5:
                    json.put("nrarfcn", this.nrarfcn);
                    json.put("nci", this.nci);
                    break;
            }
            return json;
        } catch (Exception e) {
            Logger.error("InfoCell", "json ex:" + e.toString());
            return null;
        }
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
