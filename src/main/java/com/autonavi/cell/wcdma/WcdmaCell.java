package com.autonavi.cell.wcdma;

import com.autonavi.wifi.common.WifiConstants;
import com.autonavi.wifi.util.NumberUtils;

public class WcdmaCell {
    /**
     * Mobile country code, defaults to 65535
     */
    private int mcc = 0xffff;

    /**
     * Mobile network code, defaults to 65535
     */
    private int mnc = 0xffff;

    /**
     * Location area code, defaults to 0
     */
    private int lac = 0;

    /**
     * Cell id, defaults to 0
     */
    private int cellId = 0;

    /**
     * Signal strength
     */
    private byte signal = 99;

    /**
     * Cell age, defaults to 0
     */
    private short cellAge = 0;

    /**
     * Timing Advance, defaults to INT_MAX
     */
    private int timingAdvance = Integer.MAX_VALUE;

    /**
     * Physical cell identifier, defaults to Short.MAX_VALUE
     */
    private short pci = Short.MAX_VALUE;

    /**
     * Absolute radio frequency channel number, defaults to INT_MAX
     */
    private int arfcn = Integer.MAX_VALUE;

    public int getMcc() {
        return mcc;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public int getMnc() {
        return mnc;
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    public int getLac() {
        return lac;
    }

    public void setLac(int lac) {
        this.lac = lac;
    }

    public int getCellId() {
        return cellId;
    }

    public void setCellId(int cellId) {
        this.cellId = cellId;
    }

    public byte getSignal() {
        return signal;
    }

    public void setSignal(byte signal) {
        this.signal = signal;
    }

    public int getCellAge() {
        return NumberUtils.toInt(cellAge);
    }

    /**
     * Values above WifiConstants.MAX_VALUE or below WifiConstants.MIN_VALUE are replaced by that bound, then
     * narrowed to short. getCellAge reads the stored short back through NumberUtils.toInt.
     */
    public void setCellAge(int cellAge) {
        if (cellAge > WifiConstants.MAX_VALUE.intValue())
            cellAge = WifiConstants.MAX_VALUE;

        this.cellAge = (short) (cellAge < WifiConstants.MIN_VALUE.intValue() ? WifiConstants.MIN_VALUE.intValue() : cellAge);
    }

    public int getPci() {
        return NumberUtils.toInt(pci);
    }

    /**
     * Clamped to the same bounds as setCellAge, then narrowed to short.
     */
    public void setPci(int pci) {
        if (pci > WifiConstants.MAX_VALUE.intValue())
            pci = WifiConstants.MAX_VALUE;

        this.pci = (short) (pci < WifiConstants.MIN_VALUE.intValue() ? WifiConstants.MIN_VALUE.intValue() : pci);
    }

    public int getArfcn() {
        return arfcn;
    }

    public void setArfcn(int arfcn) {
        this.arfcn = arfcn;
    }

    public int getTimingAdvance() {
        return timingAdvance;
    }

    /**
     * WCDMA reports no RSRP, so this is always the unset value 65535.
     */
    public int getRsrp() {
        return WifiConstants.MAX_VALUE;
    }

    @Override
    public String toString() {
        // Prints the stored short fields for cellAge and pci, not the getter results, so the
        // output can differ from getCellAge and getPci.
        return "WcdmaCell{" + "mcc=" + mcc + ", mnc=" + mnc + ", lac=" + lac + ", cellId=" + cellId + ", signal=" + signal + ", cellAge=" + cellAge + ", pci=" + pci + ", arfcn=" + arfcn + ", timingAdvance=" + timingAdvance + '}';
    }

    /**
     * Same value for every instance, whatever the field contents.
     */
    public byte getType() {
        return 4;
    }
}
