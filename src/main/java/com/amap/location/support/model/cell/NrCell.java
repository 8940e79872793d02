/*
 * 5G NR cell holding a tracking area code, cell identity, physical cell id, channel number and two
 * reserved fields. Fields that were not obtained hold Integer.MAX_VALUE.
 */
package com.amap.location.support.model.cell;

import java.io.Serializable;

/**
 * 5G基站
 *
 */
public class NrCell extends CellBase implements Serializable {

    /**
     * TAC（Tracking Area Code），用来区分不同的跟踪区
     */
    public int tac = 0;

    /**
     * NCI（New Radio Cell Identity），用来区分NR小区的号码
     */
    public long nci = 0;

    /**
     * NR小区的物理层小区标识，未获取到为Integer.MAX_VALUE
     */
    public int pci = Integer.MAX_VALUE;

    /**
     * NR系统中，频点号用NRARFCN来标识。未获取到为Integer.MAX_VALUE
     */
    public int nrarfcn = Integer.MAX_VALUE;

    /**
     * 预留字段1
     */
    public int reserved1 = Integer.MAX_VALUE;

    /**
     * 预留字段2
     */
    public int reserved2 = Integer.MAX_VALUE;

    public NrCell() {

    }

    public NrCell(boolean main) {
        super(main, true);
    }

    /**
     * tac must be 0 to 16777215 and nci 4096 to 68719476735. pci and nrarfcn are not checked.
     * Because nci defaults to 0, a fresh cell is invalid until nci is set.
     */
    @Override
    public boolean isValid() {
        if (tac< 0 || tac > 16777215 || nci < 4096 || nci > 68719476735L) {
            return false;
        }
        return true;
    }

    /**
     * Built as "6#mcc#mnc#tac#nci"; for example mcc "460", mnc "0", tac 4660 and nci 5000 give
     * "6#460#0#4660#5000".
     */
    @Override
    public String buildKey() {
        StringBuilder builder = new StringBuilder();
        builder.append("6#").append(mcc).append("#").append(mnc)
                .append("#").append(tac).append("#").append(nci);
        return builder.toString();
    }

    /**
     * The constructor sets newApi to true, but copyFrom then overwrites main and newApi with this
     * cell's values. The copy carries tac, nci, pci and nrarfcn.
     */
    @Override
    public CellBase copy() {
        NrCell cell = new NrCell(main);
        cell.copyFrom(this);
        cell.tac = tac;
        cell.nci = nci;
        cell.pci = pci;
        cell.nrarfcn = nrarfcn;
        return cell;
    }

    @Override
    public String toString() {
        return "AmapCellNr{" +
                "tac=" + tac +
                ", nci=" + nci +
                ", pci=" + pci +
                ", nrarfcn=" + nrarfcn +
                ", mcc='" + mcc + '\'' +
                ", mnc='" + mnc + '\'' +
                ", signalStrength=" + signalStrength +
                ", asuLevel=" + asuLevel +
                ", lastUpdateSystemMills=" + lastUpdateSystemMills +
                ", lastUpdateUtcMills=" + lastUpdateUtcMills +
                ", age=" + age +
                ", main=" + main +
                ", newApi=" + newApi +
                '}';
    }
}
