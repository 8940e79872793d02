package com.autonavi.cell.wcdma;

import com.autonavi.wifi.common.WifiConstants;
import com.autonavi.wifi.util.NumberUtils;

/**
 * <p>
 * CDMA基站信息
 * </p>
 */
public class CdmaCell {

    /** default: 65535 */
    private int mcc;

    /** default: 0 */
    private int sid;

    /** default: 0 */
    private int nid;

    /** default: 0 */
    private int bid;

    /** default: 0 */
    private int lon;

    /** default: 0 */
    private int lat;

    /** default: 99 */
    private byte signal;

    /** default: 0 */
    private short cellAge;

    /**
     * mcc 65535 and signal 99 mark values that are not set. sid, nid, bid, lon, lat and cellAge
     * start at 0.
     */
    public CdmaCell() {
        this.mcc = 65535;
        this.sid = 0;
        this.nid = 0;
        this.bid = 0;
        this.lon = 0;
        this.lat = 0;
        this.signal = 99;
        this.cellAge = 0;
    }

    /**
     * @return the mcc
     */
    public int getMcc() {
        return mcc;
    }

    /**
     * @param mcc
     *            the mcc to set
     */
    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    /**
     * @return the sid
     */
    public int getSid() {
        return sid;
    }

    /**
     * @param sid
     *            the sid to set
     */
    public void setSid(int sid) {
        this.sid = sid;
    }

    /**
     * @return the nid
     */
    public int getNid() {
        return nid;
    }

    /**
     * @param nid
     *            the nid to set
     */
    public void setNid(int nid) {
        this.nid = nid;
    }

    /**
     * @return the bid
     */
    public int getBid() {
        return bid;
    }

    /**
     * @param bid
     *            the bid to set
     */
    public void setBid(int bid) {
        this.bid = bid;
    }

    /**
     * @return the lon
     */
    public int getLon() {
        return lon;
    }

    /**
     * @param lon
     *            the lon to set
     */
    public void setLon(int lon) {
        this.lon = lon;
    }

    /**
     * @return the lat
     */
    public int getLat() {
        return lat;
    }

    /**
     * @param lat
     *            the lat to set
     */
    public void setLat(int lat) {
        this.lat = lat;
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
        // cellAge is held as a short, and NumberUtils.toInt turns it back into an int for callers.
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

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("CdmaCell{");
        buffer.append("mcc=").append(mcc);
        buffer.append(", sid=").append(sid);
        buffer.append(", nid=").append(nid);
        buffer.append(", bid=").append(bid);
        buffer.append(", lon=").append(lon);
        buffer.append(", lat=").append(lat);
        buffer.append(", signal=").append(signal);
        // Prints the stored short field, not getCellAge().
        buffer.append(", cellAge=").append(cellAge);
        buffer.append('}');
        return buffer.toString();
    }

    /**
     * @return 类型，取值为2
     */
    public byte getType() {
        // Type code 2 is shared with HistoryCellCdma. GSM uses 1, LTE 3 and Wifi 5.
        return 2;
    }

}
