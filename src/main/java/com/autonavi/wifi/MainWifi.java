/*
 * Holds the readings for one access point. Age is clamped into the WifiConstants range and the
 * standard code is passed through WifiStandard.validateStandard before storage. The other setters
 * store their values as given.
 */
package com.autonavi.wifi;

import com.autonavi.wifi.common.WifiStandard;
import com.autonavi.wifi.util.NumberUtils;

/**
 * 
 * 主wifi
 * 
 */
public class MainWifi {
    //mac地址
    private MacAddress2 mac;
    private  String ssid;
    // 信号强度
    private byte rssi;
    // 扫描到至定位的时间延迟
    private short age;
    private  boolean move;
    
    private short wifiStandard;

    /**
     * wifiStandard is not set here, so it stays 0 until setWifiStandard runs, while mac starts as
     * a fresh MacAddress2 instead of null.
     */
    public MainWifi()
    {
        mac = new MacAddress2();
        ssid = "";
        rssi = 0;
        age = 0;
        move = false;
    }

    public MacAddress2 getMac() {
        return mac;
    }

    public void setMac(MacAddress2 mac) {
        this.mac = mac;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public byte getRssi() {
        return rssi;
    }

    public void setRssi(byte rssi) {
        this.rssi = rssi;
    }

    public int getAge() {
        // Widens the stored short back to int through NumberUtils.toInt.
        return NumberUtils.toInt(age);
    }

    public void setAge(int age) {
        // Clamps into the range DEFAULT_MIN to DEFAULT_MAX before narrowing to short; for example,
        // any value above DEFAULT_MAX is stored as DEFAULT_MAX.
        if(age > com.autonavi.wifi.common.WifiConstants.DEFAULT_MAX.intValue())
        {
            age = com.autonavi.wifi.common.WifiConstants.DEFAULT_MAX.intValue();
        }
        if(age < com.autonavi.wifi.common.WifiConstants.DEFAULT_MIN.intValue())
        {
            age = com.autonavi.wifi.common.WifiConstants.DEFAULT_MIN.intValue();
        }
        this.age = (short)age;
    }

    public boolean isMove() {
        return move;
    }

    public void setMove(boolean move) {
        this.move = move;
    }
    
    public short getWifiStandard() {
        return this.wifiStandard;
    }
    
    public void setWifiStandard(short standard) {
        this.wifiStandard = WifiStandard.validateStandard(standard);
    }

    /**
     * Prints the raw short age field, not the value from getAge().
     */
    public String toString()
    {
        return (new StringBuilder()).append("MainWifi{mac=").append(mac).append(", ssid=\'").append(ssid).append('\'').append(", rssi=").append(rssi).append(", age=").append(age).append(", move=").append(move).append(", wifiStandard=").append(this.wifiStandard).append('}').toString();
    }
}
