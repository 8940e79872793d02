/*
 * An LTE cell: tracking area and cell identity plus optional radio and signal values, with a range
 * check, a string key and a field-by-field copy.
 */
package com.amap.location.support.model.cell;

import java.io.Serializable;

/**
 * 4G基站
 */
public class LteCell extends CellBase implements Serializable {

    public int tac = 0;
    public int ci = 0;
    /**
     * Optional values start at Integer.MAX_VALUE, which marks them as not set.
     */
    public int pci = Integer.MAX_VALUE;
    public int earfcn = Integer.MAX_VALUE;
    public int timingAdvance = Integer.MAX_VALUE;
    public int rsrp = Integer.MAX_VALUE;
    public int rsrq = Integer.MAX_VALUE;
    public int rssnr = Integer.MAX_VALUE;
    public int rssi = Integer.MAX_VALUE;
    public int snr = Integer.MAX_VALUE;

    public LteCell() {
    }

    /**
     * Always marks the cell as newApi, like the other cells read from CellInfo.
     */
    public LteCell(boolean main) {
        // Passes true for newApi whatever the caller has.
        super(main, true);
    }

    @Override
    public boolean isValid() {
        // tac must fit in 16 bits (0 to 65535). ci must fit in 28 bits, where 268435455 is 2^28 −
        // 1.
        return tac >= 0 && tac <= 65535 && ci >= 0 && ci <= 268435455;
    }

    @Override
    public String buildKey() {
        // With mcc 460, mnc 1, tac 6400 and ci 123456789 the key is "4#460#1#6400#123456789".
        return "4#" + mcc + "#" + mnc + "#" + tac + "#" + ci;
    }

    @Override
    public CellBase copy() {
        // The copy is built through the one-argument constructor, so it starts with newApi true
        // before copyFrom runs. Each LTE field is copied below and must be listed here when one is
        // added.
        LteCell cell = new LteCell(main);
        cell.copyFrom(this);
        cell.tac = tac;
        cell.ci = ci;
        cell.pci = pci;
        cell.earfcn = earfcn;
        cell.timingAdvance = timingAdvance;
        cell.rsrp = rsrp;
        cell.rsrq = rsrq;
        cell.rssnr = rssnr;
        cell.rssi = rssi;
        cell.snr = snr;
        return cell;
    }

    @Override
    public String toString() {
        return "AmapCellLte{tac=" + tac + ", ci=" + ci + ", pci=" + pci + ", earfcn=" + earfcn
                + ", " + super.toString() + '}';
    }
}
