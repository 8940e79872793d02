package com.autonavi.cell.wcdma;

import com.autonavi.wifi.common.WifiConstants;
import com.autonavi.wifi.util.NumberUtils;

/**
 * wifi
 * 
 */
public class WifiCell {
    /**
     * Wifi AP信道, 未定义时取65535
     */
    private int channel;

    /** 频率 ,未定义时取65535 */
    private int frequency;

    /** 原始信号强度, 未定义时取值为0 */
    private int rawLevel;

    /**
     * Wifi AP mac地址, 用Long类型表示
     */
    private long mac;

    /**
     * Wifi AP信号强度
     */
    private byte signal;

    /**
     * Wifi上次定位到现在的时间差
     */
    private short cellAge;

    /** 未定义时取值32767 */
    private short rssi;

    /** 最后一次发现时间, 未定义时取2147483647 */
    private int lastSeen;

    /** 最早一次发现时间, 未定义时取2147483647 */
    private int firstSeen;

    /**
     * 65535 for channel and frequency, 99 for signal, 32767 for rssi and Integer.MAX_VALUE for
     * lastSeen and firstSeen mark values that are not set.
     */
    public WifiCell() {
        this.channel = 65535;
        this.frequency = 65535;
        this.rawLevel = 0;
        this.mac = 0;
        this.signal = 99;
        this.cellAge = 0;
        this.rssi = 32767;
        this.lastSeen = Integer.MAX_VALUE;
        this.firstSeen = Integer.MAX_VALUE;
    }

    /**
     * @return the channel
     */
    public int getChannel() {
        return channel;
    }

    /**
     * @param channel
     *            the channel to set
     */
    public void setChannel(int channel) {
        this.channel = channel;
    }

    /**
     * @return the frequency
     */
    public int getFrequency() {
        return frequency;
    }

    /**
     * @param frequency
     *            the frequency to set
     */
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    /**
     * @return the rawLevel
     */
    public int getRawLevel() {
        return rawLevel;
    }

    /**
     * @param rawLevel
     *            the rawLevel to set
     */
    public void setRawLevel(int rawLevel) {
        this.rawLevel = rawLevel;
    }

    /**
     * @return the mac
     */
    public long getMac() {
        return mac;
    }

    /**
     * @param mac
     *            the mac to set
     */
    public void setMac(long mac) {
        // Stored as given, with no range check.
        this.mac = mac;
    }

    /**
     * @return the signal
     */
    public byte getSignal() {
        return signal;
    }

    /**
     * @param signal
     *            the signal to set
     */
    public void setSignal(byte signal) {
        this.signal = signal;
    }

    /**
     * @return the cellAge
     */
    public int getCellAge() {
        return NumberUtils.toInt(cellAge);
    }

    /**
     * @param cellAge
     *            the cellAge to set
     */
    public void setCellAge(int cellAge) {
        // The value is clamped to the WifiConstants bounds before the narrowing cast to short.
        if (cellAge > WifiConstants.MAX_VALUE) {
            cellAge = WifiConstants.MAX_VALUE;
        }
        if (cellAge < WifiConstants.MIN_VALUE) {
            cellAge = WifiConstants.MIN_VALUE;
        }
        this.cellAge = (short) cellAge;
    }

    /**
     * @return the rssi
     */
    public int getRssi() {
        // rssi is held as a short. Its default of 32767 is Short.MAX_VALUE.
        return NumberUtils.toInt(rssi);
    }

    /**
     * @param rssi
     *            the rssi to set
     */
    public void setRssi(int rssi) {
        // Clamped to the WifiConstants bounds before narrowing to short, by the same rule as
        // setCellAge.
        if (rssi > WifiConstants.MAX_VALUE) {
            rssi = WifiConstants.MAX_VALUE;
        }
        if (rssi < WifiConstants.MIN_VALUE) {
            rssi = WifiConstants.MIN_VALUE;
        }
        this.rssi = (short) rssi;
    }

    /**
     * @return the lastSeen
     */
    public int getLastSeen() {
        return lastSeen;
    }

    /**
     * @param lastSeen
     *            the lastSeen to set
     */
    public void setLastSeen(int lastSeen) {
        this.lastSeen = lastSeen;
    }

    /**
     * @return the firstSeen
     */
    public int getFirstSeen() {
        return firstSeen;
    }

    /**
     * @param firstSeen
     *            the firstSeen to set
     */
    public void setFirstSeen(int firstSeen) {
        // No ordering check against lastSeen is made.
        this.firstSeen = firstSeen;
    }

    /**
     * @return 类型，取值为5
     */
    public byte getType() {
        // Type 5, shared with HistoryCellWifi and NewApiCellWifi. This class does not override
        // toString.
        return 5;
    }
}
