/*
 * Plain data holder for one cell identity. mcc and mnc are numeric, and networkType holds a
 * TelephonyManager NETWORK_TYPE value.
 */
package com.baidu.location.provider;

/**
 * One cell of the current scan, despite the name: the fields a location log record carries.
 */
public class WifiInfo2 {
    public int mcc;
    public int mnc;
    public int lac;
    public int cid;
    public int networkType;
}
