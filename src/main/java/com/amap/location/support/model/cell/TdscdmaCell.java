/*
 * TD-SCDMA cell holding cid and lac plus cpid and uarfcn, which stay at Integer.MAX_VALUE when not
 * obtained.
 */
package com.amap.location.support.model.cell;

import java.io.Serializable;

/**
 * 3G基站位置
 *
 */
public class TdscdmaCell extends CellBase implements Serializable {

    public int cid = 0;
    public int lac = 0;

    public int cpid = Integer.MAX_VALUE; // 小区消息块标识符
    public int uarfcn = Integer.MAX_VALUE; // UTRA绝对射频比特(频点)

    public TdscdmaCell() {
    }

    public TdscdmaCell(boolean main) {
        super(main, true);
    }

    /**
     * lac must be 0 to 65535 and cid 0 to 268435455. The default values of 0 pass, so a fresh cell
     * already counts as valid.
     */
    public boolean isValid() {
        if (lac < 0 || lac > 65535 || cid < 0 || cid > 268435455) {
            return false;
        }
        return true;
    }

    /**
     * Built as "5#mcc#mnc#lac#cid"; for example mcc "460", mnc "0", lac 100 and cid 2001 give
     * "5#460#0#100#2001".
     */
    public String buildKey() {
        StringBuilder builder = new StringBuilder();
        builder.append("5#").append(mcc).append("#").append(mnc)
                .append("#").append(lac).append("#").append(cid);
        return builder.toString();
    }

    /**
     * newApi is forced to true by the constructor and then replaced with this cell's value by
     * copyFrom, before the four TD-SCDMA fields are copied.
     */
    @Override
    public CellBase copy() {
        TdscdmaCell cell = new TdscdmaCell(main);
        cell.copyFrom(this);
        cell.cid = cid;
        cell.lac = lac;
        cell.cpid = cpid;
        cell.uarfcn = uarfcn;
        return cell;
    }

    @Override
    public String toString() {
        return "AmapCellTdscdma{" +
                "cid=" + cid +
                ",lac=" + lac +
                ", cpid=" + cpid +
                ", uarfcn=" + uarfcn +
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
