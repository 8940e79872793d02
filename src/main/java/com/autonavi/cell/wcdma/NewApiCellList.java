/*
 * Holds cells and Wi-Fi access points reported through a newer platform interface in one ArrayList
 * typed by NewApiCell. Each variant extends the matching plain class (GsmCell, WcdmaCell, LteCell,
 * CdmaCell or WifiCell) and adds an isMain flag that starts false. Each overrides getType only to
 * return the parent's code, so GSM gives 1, CDMA 2, LTE 3 and Wi-Fi 5. The GSM variant also
 * carries cellAge2, psc and arfcn; the others add no fields beyond isMain.
 */
package com.autonavi.cell.wcdma;

import com.autonavi.wifi.common.WifiConstants;
import com.autonavi.wifi.util.NumberUtils;
import java.util.ArrayList;

/**
 * 使用新API获得的周围基站信息列表
 * 
 */
public class NewApiCellList extends ArrayList<NewApiCellList.NewApiCell> {

    /**
     * 新API基站信息接口
     */
    public interface NewApiCell {
        /**
         * @return the isMain
         */
        boolean isMain();

        /**
         * 类型
         * 
         * @return 具体见实现类说明
         */
        byte getType();
    }

    /**
     * 
     * <p>
     * 新API 2G 基站信息
     * </p>
     */
    public static class NewApiCellGsm extends GsmCell implements NewApiCell {
        /**
         * 是否为当前所在的主小区
         */
        private boolean isMain;

        /** default: 32767 */
        private short cellAge2;

        /** default: 2147483647 */
        private int psc;

        /** default: 2147483647 */
        private int arfcn;

        /**
         * The implicit super call runs GsmCell's constructor first, so mcc and mnc start at 65535
         * and signal at 99 before these lines run; unset psc and arfcn stay at Integer.MAX_VALUE
         * and cellAge2 at 32767, unlike cellAge, which starts at 0.
         */
        public NewApiCellGsm() {
            this.isMain = false;
            this.cellAge2 = 32767;
            this.psc = Integer.MAX_VALUE;
            this.arfcn = Integer.MAX_VALUE;
        }

        public void setMain(boolean isMain) {
            this.isMain = isMain;
        }

        /**
         * @return the isMain
         */
        @Override
        public boolean isMain() {
            return isMain;
        }

        /**
         * @return the cellAge2
         */
        public int getCellAge2() {
            return NumberUtils.toInt(cellAge2);
        }

        /**
         * @param cellAge2
         *            the cellAge2 to set
         */
        public void setCellAge2(int cellAge2) {
            // Like GsmCell.setCellAge, the input is clamped to WifiConstants.MIN_VALUE..MAX_VALUE
            // before it is narrowed into the short field.
            if (cellAge2 > WifiConstants.MAX_VALUE) {
                cellAge2 = WifiConstants.MAX_VALUE;
            }
            if (cellAge2 < WifiConstants.MIN_VALUE) {
                cellAge2 = WifiConstants.MIN_VALUE;
            }
            this.cellAge2 = (short) cellAge2;
        }

        /**
         * @return the psc
         */
        public int getPsc() {
            return psc;
        }

        /**
         * @param psc
         *            the psc to set
         */
        public void setPsc(int psc) {
            this.psc = psc;
        }

        /**
         * @return the arfcn
         */
        public int getArfcn() {
            return arfcn;
        }

        /**
         * @param arfcn
         *            the arfcn to set
         */
        public void setArfcn(int arfcn) {
            this.arfcn = arfcn;
        }

        /**
         * @return 类型，取值为1
         */
        @Override
        public byte getType() {
            // Delegates to GsmCell.getType, so the code stays 1 and follows any change made there.
            return super.getType();
        }
    }

    /**
     * 
     * <p>
     * 新API 3G 基站信息
     * </p>
     */
    public static class NewApiCellWcdma extends WcdmaCell implements NewApiCell {
        /**
         * 是否为当前所在的主小区
         */
        private boolean isMain;

        public void setMain(boolean isMain) {
            this.isMain = isMain;
        }

        /**
         * @return the isMain
         */
        @Override
        public boolean isMain() {
            return isMain;
        }

        @Override
        public String toString() {
            // The parent's text is followed directly by isMain=... with no separator, all inside
            // an outer NewApiCellWcdma{...}.
            return "NewApiCellWcdma{" + super.toString() + "isMain=" + isMain
                    + '}';
        }

        @Override
        public byte getType() {
            // The code comes from WcdmaCell.getType rather than from a literal in this class.
            return super.getType();
        }
    }

    /**
     * 
     * <p>
     * 新API LTE 基站信息
     * </p>
     */
    public static class NewApiCellLte extends LteCell implements NewApiCell {
        /**
         * 是否为当前所在的主小区
         */
        private boolean isMain;

        /**
         * isMain starts false; mcc, mnc, tac, ci, rsrp, pci and timingAdvance keep LteCell's
         * defaults until they are set.
         */
        public void setMain(boolean isMain) {
            this.isMain = isMain;
        }

        /**
         * @return the isMain
         */
        @Override
        public boolean isMain() {
            return isMain;
        }

        /**
         * @return 类型，取值为3
         */
        @Override
        public byte getType() {
            return super.getType();
        }
    }

    /**
     * 
     * <p>
     * 新API CDMA 基站信息
     * </p>
     */
    public static class NewApiCellCdma extends CdmaCell implements NewApiCell {
        /**
         * 是否为当前所在的主小区
         */
        private boolean isMain;

        public void setMain(boolean isMain) {
            this.isMain = isMain;
        }

        /**
         * @return the isMain
         */
        @Override
        public boolean isMain() {
            return isMain;
        }

        /**
         * @return 类型，取值为2
         */
        @Override
        public byte getType() {
            return super.getType();
        }
    }

    /**
     * <p>
     * 新API WIFI信息, 继承自 WifiCell
     * </p>
     */
    public static class NewApiCellWifi extends WifiCell implements NewApiCell {

        /**
         * 是否为当前连接状态
         */
        private boolean isMain;

        /**
         * isMain defaults to false; the Wi-Fi fields and their defaults, such as channel 65535,
         * come from WifiCell, and neither class defines a toString.
         */
        public void setMain(boolean isMain) {
            this.isMain = isMain;
        }

        /**
         * @return the isMain
         */
        @Override
        public boolean isMain() {
            return isMain;
        }

        /**
         * @return 类型，取值为5
         */
        @Override
        public byte getType() {
            return super.getType();
        }
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // Output wraps ArrayList's bracketed text, e.g. NewApiCells{[]} for an empty list, with
        // each element in its own toString form.
        buffer.append("NewApiCells{");
        buffer.append(super.toString());
        buffer.append('}');
        return buffer.toString();
    }
}
