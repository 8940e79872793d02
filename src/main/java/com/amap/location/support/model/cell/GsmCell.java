/*
 * A GSM cell: location area and cell id plus optional radio values, with a range check, a string
 * key for matching cells, and a field-by-field copy.
 */
package com.amap.location.support.model.cell;

import java.io.Serializable;

/**
 * GSM基站
 */
public class GsmCell extends CellBase implements Serializable {

    public int lac = 0;
    public int cid = 0;
    /**
     * Optional values start at Integer.MAX_VALUE, which marks them as not set.
     */
    public int psc = Integer.MAX_VALUE;
    public int arfcn = Integer.MAX_VALUE;
    public int bsic = Integer.MAX_VALUE;
    public int bitErrorRate = Integer.MAX_VALUE;
    public int timingAdvance = Integer.MAX_VALUE;

    public GsmCell() {
    }

    public GsmCell(boolean main, boolean newApi) {
        super(main, newApi);
    }

    @Override
    public boolean isValid() {
        // Both ids must fit in 16 bits (0 to 65535). The default 0 and 0 pass.
        return lac >= 0 && lac <= 65535 && cid >= 0 && cid <= 65535;
    }

    @Override
    public String buildKey() {
        // With mcc 460, mnc 0, lac 4120 and cid 12345 the key is "1#460#0#4120#12345".
        return "1#" + mcc + "#" + mnc + "#" + lac + "#" + cid;
    }

    @Override
    public CellBase copy() {
        GsmCell cell = new GsmCell(main, newApi);
        // copyFrom carries the base fields; the GSM fields are copied one by one below, so any new
        // field must be added here too.
        cell.copyFrom(this);
        cell.lac = lac;
        cell.cid = cid;
        cell.psc = psc;
        cell.arfcn = arfcn;
        cell.bsic = bsic;
        cell.bitErrorRate = bitErrorRate;
        cell.timingAdvance = timingAdvance;
        return cell;
    }

    @Override
    public String toString() {
        return "AmapCellGsm{lac=" + lac + ", cid=" + cid + ", psc=" + psc + ", arfcn=" + arfcn
                + ", bsic=" + bsic + ", timingAdvance=" + timingAdvance + ", " + super.toString() + '}';
    }
}
