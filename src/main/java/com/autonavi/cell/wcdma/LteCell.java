package com.autonavi.cell.wcdma;

import com.autonavi.wifi.common.WifiConstants;
import com.autonavi.wifi.util.NumberUtils;

/**
 * LTE基站信息
 */
public class LteCell {
    /** default: 65535 */
    private int mcc;

    /** default: 65535 */
    private int mnc;

    /** default: 0 */
    private int tac;

    /** default: 0 */
    private int ci;

    /** default: 99 */
    private byte signal;

    /** default: 0 */
    private short cellAge;

    /** default: 32767 */
    private short rsrp;

    /** default: 2147483647 */
    private int pci;

    /** default: 2147483647 */
    private int timingAdvance;

    /**
     * 65535 for mcc and mnc, 99 for signal, 32767 for rsrp and Integer.MAX_VALUE for pci and
     * timingAdvance mark values that are not set. tac, ci and cellAge start at 0.
     */
    public LteCell() {
        this.mcc = 65535;
        this.mnc = 65535;
        this.tac = 0;
        this.ci = 0;
        this.signal = 99;
        this.cellAge = 0;

        this.rsrp = 32767;
        this.pci = Integer.MAX_VALUE;
        this.timingAdvance = Integer.MAX_VALUE;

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
     * @return the tac
     */
    public int getTac() {
        return tac;
    }

    /**
     * @param tac
     *            the tac to set
     */
    public void setTac(int tac) {
        this.tac = tac;
    }

    /**
     * @return the ci
     */
    public int getCi() {
        return ci;
    }

    /**
     * @param ci
     *            the ci to set
     */
    public void setCi(int ci) {
        this.ci = ci;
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
     * @return the rsrp
     */
    public int getRsrp() {
        // rsrp is held as a short. Its default of 32767 is Short.MAX_VALUE.
        return NumberUtils.toInt(rsrp);
    }

    /**
     * @param rsrp
     *            the rsrp to set
     */
    public void setRsrp(int rsrp) {
        // Clamped like cellAge before it is narrowed to short.
        if (rsrp > WifiConstants.MAX_VALUE) {
            rsrp = WifiConstants.MAX_VALUE;
        }
        if (rsrp < WifiConstants.MIN_VALUE) {
            rsrp = WifiConstants.MIN_VALUE;
        }
        this.rsrp = (short) rsrp;
    }

    /**
     * @return the pci
     */
    public int getPci() {
        return pci;
    }

    /**
     * @param pci
     *            the pci to set
     */
    public void setPci(int pci) {
        // pci and timingAdvance take any int without a check. Integer.MAX_VALUE is the unset
        // default.
        this.pci = pci;
    }

    /**
     * @return the timingAdvance
     */
    public int getTimingAdvance() {
        return timingAdvance;
    }

    /**
     * @param timingAdvance             the timingAdvance to set
     */
    public void setTimingAdvance(int timingAdvance) {
        this.timingAdvance = timingAdvance;
    }

    /**
     * @return 类型，取值为3
     */
    public byte getType() {
        // Type 3. NewApiCellLte and HistoryCellLte also report 3. This class does not override
        // toString.
        return 3;
    }
}
