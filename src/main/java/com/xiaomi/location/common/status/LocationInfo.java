/*
 * Keeps one process-wide record of cell, Wi-Fi and Bluetooth status, created lazily by
 * getInstance. init hands a context and this object to the Wi-Fi, cell and Bluetooth monitors'
 * init methods. startMonitors then starts the Wi-Fi and cell monitors. copy, toString and
 * getSummary read the three status objects, each of which may be null through its public field.
 */
package com.xiaomi.location.common.status;

import android.content.Context;

import com.xiaomi.location.common.bluetooth.BluetoothScanner;
import com.xiaomi.location.common.bluetooth.CellMonitor;
import com.xiaomi.location.common.bluetooth.WifiMonitor;

public class LocationInfo {
    private static LocationInfo instance;
    private static Object lock;
    public BtStatus btStatus;
    public CellStatus cellStatus;
    public WifiStatus wifiStatus;

    @Override
    public Object clone() {
        return copy();
    }

    static {
        lock = new Object();
    }

    /**
     * Private so outside code gets the shared object from getInstance; copy also uses it to start
     * from fresh status objects.
     */
    private LocationInfo() {
        this.cellStatus = new CellStatus();
        this.wifiStatus = new WifiStatus();
        this.btStatus = new BtStatus();
    }

    public static LocationInfo getInstance() {
        // Double-checked: the outer test skips locking once the instance exists, and the inner one
        // stops two threads that both saw null from each making an object.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LocationInfo();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        WifiMonitor.init(context, this);
        CellMonitor.init(context, this);
        BluetoothScanner.init(context, this);
    }

    public void startMonitors() {
        WifiMonitor.getInstance().start();
        CellMonitor.getInstance().startListening();
    }

    public LocationInfo copy() {
        LocationInfo locationInfo = new LocationInfo();
        // Replaces the fresh cell and Wi-Fi status with copies of this one's; a null status leaves
        // the fresh default in place.
        if (this.cellStatus != null) {
            locationInfo.cellStatus = this.cellStatus.copy();
        }
        if (this.wifiStatus != null) {
            locationInfo.wifiStatus = this.wifiStatus.copy();
        }
        return locationInfo;
    }

    public void setBtStatus(BtStatus btStatus) {
        this.btStatus = btStatus;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("LocationInfo[");
        if (this.cellStatus != null) {
            stringBuilder.append(this.cellStatus.toString());
        } else {
            stringBuilder.append("infoCell:null");
        }
        stringBuilder.append(";");
        if (this.wifiStatus != null) {
            stringBuilder.append(this.wifiStatus.toString());
        } else {
            stringBuilder.append("infoWifi:null");
        }
        stringBuilder.append(";");
        if (this.btStatus != null) {
            stringBuilder.append(this.btStatus.toString());
        } else {
            stringBuilder.append("bts:null");
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    public String getSummary() {
        // A serving cell with 2 neighbors, no Wi-Fi and only a self Bluetooth record give
        // "info[c:3;w:0;b:1]". A null Bluetooth status prints "bts:null" without the b prefix.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("info[");
        if (this.cellStatus != null) {
            stringBuilder.append("c:" + this.cellStatus.toStringSummary());
        } else {
            stringBuilder.append("c:null");
        }
        stringBuilder.append(";");
        if (this.wifiStatus != null) {
            stringBuilder.append("w:" + this.wifiStatus.toStringSummary());
        } else {
            stringBuilder.append("w:null");
        }
        stringBuilder.append(";");
        if (this.btStatus != null) {
            stringBuilder.append("b:" + this.btStatus.toStringSummary());
        } else {
            stringBuilder.append("bts:null");
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}
