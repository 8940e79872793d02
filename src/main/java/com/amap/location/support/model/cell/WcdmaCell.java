/*
 * A WCDMA cell: location area and cell id plus optional radio values, with a range check, a string
 * key and a field-by-field copy.
 */
package com.amap.location.support.model.cell;

import java.io.Serializable;

/**
 * WCDMA基站
 */
public class WcdmaCell extends CellBase implements Serializable {

    public int lac = 0;
    public int cid = 0;
    /**
     * Optional values start at Integer.MAX_VALUE, which marks them as not set.
     */
    public int psc = Integer.MAX_VALUE;
    public int uarfcn = Integer.MAX_VALUE;
    public int rssi = Integer.MAX_VALUE;
    public int snr = Integer.MAX_VALUE;
    public int quality = Integer.MAX_VALUE;
    public int ecno = Integer.MAX_VALUE;

    public WcdmaCell() {
    }

    public WcdmaCell(boolean main, boolean newApi) {
        super(main, newApi);
    }

    @Override
    public boolean isValid() {
        // lac must fit in 16 bits. cid may use 28 bits, up to 268435455 (2^28 − 1), unlike the
        // 16-bit GSM cid.
        return lac >= 0 && lac <= 65535 && cid >= 0 && cid <= 268435455;
    }

    @Override
    public String buildKey() {
        // The key starts with "3#", so a WCDMA cell never matches a GSM ("1#") or LTE ("4#") key
        // with the same numbers.
        return "3#" + mcc + "#" + mnc + "#" + lac + "#" + cid;
    }

    @Override
    public CellBase copy() {
        WcdmaCell cell = new WcdmaCell(main, newApi);
        // copyFrom carries the base fields; the WCDMA fields follow one by one.
        cell.copyFrom(this);
        cell.lac = lac;
        cell.cid = cid;
        cell.psc = psc;
        cell.uarfcn = uarfcn;
        cell.rssi = rssi;
        cell.snr = snr;
        cell.quality = quality;
        cell.ecno = ecno;
        return cell;
    }

    @Override
    public String toString() {
        return "AmapCellWcdma{lac=" + lac + ", cid=" + cid + ", psc=" + psc + ", uarfcn=" + uarfcn
                + ", " + super.toString() + '}';
    }
}
