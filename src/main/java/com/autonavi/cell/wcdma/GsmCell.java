package com.autonavi.cell.wcdma;

import com.autonavi.wifi.common.WifiConstants;
import com.autonavi.wifi.util.NumberUtils;

/**
 * 
 * <p>
 * GSM基站信息
 * </p>
 */
public class GsmCell {

    /** default: 65535 */
    private int mcc;

    /** default: 65535 */
    private int mnc;

    /** default: 0 */
    private int lac;

    /** default: 0 */
    private int cellId;

    /** default: 99 */
    private byte signal;

    /** default: 0 */
    private short cellAge;

    /**
     * mcc and mnc default to 65535 and signal to 99 as unset markers. lac, cellId and cellAge
     * start at 0.
     */
    public GsmCell() {
        this.mcc = 65535;
        this.mnc = 65535;
        this.lac = 0;
        this.cellId = 0;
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
     * @return the mnc
     */
    public int getMnc() {
        return mnc;
    }

    /**
     * @param mnc
     *            the mnc to set
     */
    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    /**
     * @return the lac
     */
    public int getLac() {
        return lac;
    }

    /**
     * @param lac
     *            the lac to set
     */
    public void setLac(int lac) {
        this.lac = lac;
    }

    /**
     * @return the cellId
     */
    public int getCellId() {
        return cellId;
    }

    /**
     * @param cellId
     *            the cellId to set
     */
    public void setCellId(int cellId) {
        this.cellId = cellId;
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
        // cellAge is held as a short and converted back through NumberUtils.toInt.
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
        buffer.append("GsmCell{");
        buffer.append("mcc=").append(mcc);
        buffer.append(", mnc=").append(mnc);
        buffer.append(", lac=").append(lac);
        buffer.append(", cellId=").append(cellId);
        buffer.append(", signal=").append(signal);
        // Prints the stored short field, not getCellAge().
        buffer.append(", cellAge=").append(cellAge);
        buffer.append('}');
        return buffer.toString();
    }

    /**
     * @return 类型，取值为1
     */
    public byte getType() {
        // Type code 1. NewApiCellGsm, GsmNbCell and HistoryCellGsm report 1 as well.
        return 1;
    }
}
