/*
 * Groups Bluetooth state: an enabled flag, the device's own record, two device maps keyed by
 * string, and two timestamps that start at -32768. Both maps start as ConcurrentHashMaps, which
 * accept no null keys or values. getAllDevices, copy and the string methods each read the maps
 * into a new map rather than handing out the live ones.
 */
package com.xiaomi.location.common.status;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BtStatus {
    public boolean btEnabled;
    public BtInfo selfInfo;
    public long updateListTime;
    public Map<String, BtInfo> pairedDevices;
    public long updateSelfBtTime;
    public Map<String, BtInfo> btDevices;

    @Override
    public Object clone() {
        return copy();
    }

    public BtStatus() {
        // Both timestamps start at -32768 until a caller sets them.
        this.updateListTime = -32768L;
        this.updateSelfBtTime = -32768L;
        this.pairedDevices = new ConcurrentHashMap();
        this.btDevices = new ConcurrentHashMap();
        this.btEnabled = false;
    }

    public BtStatus(long updateListTime, long updateSelfBtTime) {
        this.updateListTime = -32768L;
        this.updateSelfBtTime = -32768L;
        this.pairedDevices = new ConcurrentHashMap();
        this.btDevices = new ConcurrentHashMap();
        this.btEnabled = false;
        this.updateListTime = updateListTime;
        this.updateSelfBtTime = updateSelfBtTime;
    }

    public Map<String, BtInfo> getAllDevices() {
        Map<String, BtInfo> hashMap = new ConcurrentHashMap();
        // Merges both maps into a new one. pairedDevices goes in second, so on a shared key its
        // entry replaces the btDevices one. If both are null or empty the result is empty.
        if (!(this.btDevices == null || this.btDevices.isEmpty() || this.pairedDevices == null || this.pairedDevices.isEmpty())) {
            hashMap.putAll(this.btDevices);
            hashMap.putAll(this.pairedDevices);
        } else if (this.btDevices != null && !this.btDevices.isEmpty()) {
            hashMap.putAll(this.btDevices);
        } else if (this.pairedDevices != null && !this.pairedDevices.isEmpty()) {
            hashMap.putAll(this.pairedDevices);
        }
        return hashMap;
    }

    public BtStatus copy() {
        // Timestamps pass through the constructor and selfInfo is deep-copied. Each map, though,
        // is a new map holding the same BtInfo objects, so edits to a device record show in both.
        BtStatus btStatus = new BtStatus(this.updateListTime, this.updateSelfBtTime);
        btStatus.btEnabled = this.btEnabled;
        if (this.selfInfo != null) {
            btStatus.selfInfo = this.selfInfo.copy();
        }
        Map hashMap = new ConcurrentHashMap();
        if (this.pairedDevices != null) {
            hashMap.putAll(this.pairedDevices);
        }
        btStatus.pairedDevices = hashMap;
        hashMap = new ConcurrentHashMap();
        if (this.btDevices != null) {
            hashMap.putAll(this.btDevices);
        }
        btStatus.btDevices = hashMap;
        return btStatus;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("BTStatus:[");
        stringBuilder.append("updateListTime=" + this.updateListTime + ",");
        stringBuilder.append("updateSelfBTTime=" + this.updateSelfBtTime + ",");
        stringBuilder.append("isBTEnable=" + this.btEnabled + ",");
        if (this.selfInfo != null) {
            stringBuilder.append("selfInfoBT:[" + this.selfInfo.toString() + "],");
        } else {
            stringBuilder.append("selfInfoBT:[null],");
        }
        if (this.pairedDevices == null || this.pairedDevices.size() <= 0) {
            stringBuilder.append("btPairedList:[null],");
        } else {
            // Printed from a snapshot copy of the map.
            ConcurrentHashMap pairedMap = new ConcurrentHashMap();
            pairedMap.putAll(this.pairedDevices);
            stringBuilder.append("btPairedList:[" + pairedMap.toString() + "],");
        }
        if (this.btDevices == null || this.btDevices.size() <= 0) {
            stringBuilder.append("btList:[null]");
        } else {
            ConcurrentHashMap btMap = new ConcurrentHashMap();
            btMap.putAll(this.btDevices);
            stringBuilder.append("btList:[" + btMap.toString() + "]");
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Counts btDevices plus one for selfInfo; pairedDevices is not counted. With selfInfo set and
     * 3 scanned devices the result is "4", and with neither it is "0".
     */
    public String toStringSummary() {
        int i = 0;
        if (this.selfInfo != null) {
            i = 1;
        }
        if (this.btDevices == null || this.btDevices.size() <= 0) {
            return String.valueOf(i);
        }
        return String.valueOf(this.btDevices.size() + i);
    }
}
