/*
 * Plain holder of one collection snapshot: the fix, the Wi-Fi scan with its on flag and time, the
 * cells with their on flag, the network type and carrier, and a scan time.
 */
package com.amap.location.collect.model.scan;

import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.model.location.ScanRequestImpl;
import com.amap.location.support.wifi.WifiInfo2;

import java.util.List;

/** The signals taken with one GNSS fix: what a fingerprint is built from. */
public class ScanPage {
    public ScanRequestImpl location;
    public List<WifiInfo2> wifiList;
    /** Time of the latest Wi-Fi scan. */
    public long gpsTime;
    public boolean isWifiOpen;
    public long scanTime;
    public byte networkType;
    public String carrierOp;
    public List<CellBase> cellInfo;
    public boolean isCellOpen;
}
