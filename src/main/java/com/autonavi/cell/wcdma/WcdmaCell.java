package com.autonavi.cell.wcdma;

import com.autonavi.location.sdk.core.common.constant.ValueBounds;
import com.autonavi.location.sdk.core.common.util.ShortUtil;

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
        return ShortUtil.toInt(cellAge);
    }

    /**
     * Values above ValueBounds.UPPER or below ValueBounds.LOWER are replaced by that bound, then
     * narrowed to short. getCellAge reads the stored short back through ShortUtil.toInt.
     */
    public void setCellAge(int cellAge) {
        if (cellAge > ValueBounds.UPPER.intValue())
            cellAge = ValueBounds.UPPER;

        this.cellAge = (short) (cellAge < ValueBounds.LOWER.intValue() ? ValueBounds.LOWER.intValue() : cellAge);
    }

    public int getPci() {
        return ShortUtil.toInt(pci);
    }

    /**
     * Clamped to the same bounds as setCellAge, then narrowed to short.
     */
    public void setPci(int pci) {
        if (pci > ValueBounds.UPPER.intValue())
            pci = ValueBounds.UPPER;

        this.pci = (short) (pci < ValueBounds.LOWER.intValue() ? ValueBounds.LOWER.intValue() : pci);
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
