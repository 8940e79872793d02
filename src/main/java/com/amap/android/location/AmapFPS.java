package com.amap.android.location;

import android.annotation.SuppressLint;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;

import java.util.List;

/**
 * 位置指纹类。
 */
public class AmapFPS {
    /**
     * WiFi信息，相当于手机连接的AP。
     */
    public WifiInfo mainWifi;
    /**
     * WiFi扫描列表。
     */
    public List<ScanResult> wifiList;
    /**
     * 当前基站信息。
     */
    public CellLocation cellLocation;
    /**
     * 邻近基站信息。
     */
    public List<NeighboringCellInfo> neighboringCellList;
    /**
     * 网络运营商信息。
     */
    public String networkOperator;

    /**
     * CellInfo形式的基站信息。
     */
    @SuppressLint("NewApi")
    public List<CellInfo> cellInfoList;
}
