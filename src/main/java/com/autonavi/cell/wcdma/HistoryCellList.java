/*
 * Holds a history of previously observed cells and Wi-Fi access points in one ArrayList typed by
 * the HistoryCell interface. Its only method, getType, gives each variant's code: 1 for GSM, 2 for
 * CDMA, 3 for LTE, 4 for WCDMA and 5 for Wi-Fi. The WCDMA and LTE variants extend the GSM one and
 * reuse its isMain, lac, cellId and cellAge fields, overriding only getType and, for LTE,
 * toString. Every variant stores cellAge as a short, clamping the int it is given to
 * WifiConstants.MIN_VALUE..MAX_VALUE before narrowing, and reads it back widened through
 * NumberUtils.toInt.
 */
package com.autonavi.cell.wcdma;

import com.autonavi.wifi.common.WifiConstants;
import com.autonavi.wifi.util.NumberUtils;
import java.util.ArrayList;

/**
 * The element type is the interface, so one list can mix all five variants; getType is the one
 * member every element shares, and it tells which concrete class an element is before a cast
 * reaches its fields.
 */
public class HistoryCellList extends ArrayList<HistoryCellList.HistoryCell> {

    /**
     * 历史基站信息接口
     */
    public interface HistoryCell {
        /**
         * 类型
         * 
         * @return 具体见实现类说明
         */
        byte getType();
    }

    /**
     * 历史GSM基站信息
     */
    public static class HistoryCellGsm implements HistoryCell {
        /**
         * 是否为当前所在的主小区
         */
        private boolean isMain;

        /** lac */
        private int lac;

        /** cellId */
        private int cellId;

        /**
         * 与上次定位间隔
         */
        private short cellAge;

        /**
         * All fields start at false or zero, so a fresh entry reports not-main, lac 0, cellId 0
         * and cellAge 0 until setters run; HistoryCellWcdma and HistoryCellLte get the same
         * defaults through the implicit super call.
         */
        public HistoryCellGsm() {
            this.isMain = false;
            this.lac = 0;
            this.cellId = 0;
            this.cellAge = 0;
        }

        public void setMain(boolean isMain) {
            this.isMain = isMain;
        }

        /**
         * @return the isMain
         */
        public boolean isMain() {
            return isMain;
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
            // Clamping runs before the narrowing cast, so an input above WifiConstants.MAX_VALUE
            // is stored as that bound and one below MIN_VALUE as MIN_VALUE, rather than being cut
            // directly down to its low 16 bits.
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
            // Prints the raw short cellAge; HistoryCellWcdma inherits this method unchanged, so
            // its entries also print with the HistoryCellGsm prefix.
            return "HistoryCellGsm{" + "isMain=" + isMain + ", lac=" + lac
                    + ", cellId=" + cellId + ", cellAge=" + cellAge + '}';
        }

        /**
         * @return 类型，取值为1
         */
        @Override
        public byte getType() {
            // Type code 1 for GSM; HistoryCellWcdma and HistoryCellLte override this while keeping
            // the rest of the class.
            return 1;
        }

    }

    /**
     * 
     * <p>
     * 历史3G基站信息, 继承自 HistoryCellGsm, 没有扩充字段
     * <p>
     */
    public static class HistoryCellWcdma extends HistoryCellGsm {

        @Override
        public byte getType() {
            // Only the type code differs from the GSM parent, 4 instead of 1; the fields and
            // accessors are inherited as they are.
            return 4;
        }
    }

    /**
     * 
     * <p>
     * 历史Lte基站信息, 继承自 HistoryCellGsm, 没有扩充字段
     * <p>
     */
    public static class HistoryCellLte extends HistoryCellGsm {

        @Override
        public String toString() {
            // Produces HistoryCellLte{} followed by the parent's text, e.g.
            // HistoryCellLte{}HistoryCellGsm{isMain=false, lac=0, cellId=0, cellAge=0} for a fresh
            // entry.
            return "HistoryCellLte{}" + super.toString();
        }

        @Override
        public byte getType() {
            return 3;
        }
    }

    /**
     * 历史Cdma基站信息
     */
    public static class HistoryCellCdma implements HistoryCell {
        /**
         * 是否为当前所在的主小区
         */
        private boolean isMain;

        /** sid */
        private int sid;

        /** nid */
        private int nid;

        /** bid */
        private int bid;

        /**
         * 与上次定位间隔
         */
        private short cellAge;

        /**
         * CDMA entries identify a cell by sid, nid and bid instead of lac and cellId, and all
         * fields start at false or zero.
         */
        public HistoryCellCdma() {
            this.isMain = false;
            this.sid = 0;
            this.nid = 0;
            this.bid = 0;
            this.cellAge = 0;
        }

        public void setMain(boolean isMain) {
            this.isMain = isMain;
        }

        /**
         * @return the isMain
         */
        public boolean isMain() {
            return isMain;
        }

        /**
         * @return the sid
         */
        public int getSid() {
            return sid;
        }

        /**
         * @param sid
         *            the sid to set
         */
        public void setSid(int sid) {
            this.sid = sid;
        }

        /**
         * @return the nid
         */
        public int getNid() {
            return nid;
        }

        /**
         * @param nid
         *            the nid to set
         */
        public void setNid(int nid) {
            this.nid = nid;
        }

        /**
         * @return the bid
         */
        public int getBid() {
            return bid;
        }

        /**
         * @param bid
         *            the bid to set
         */
        public void setBid(int bid) {
            this.bid = bid;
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
            // Same clamp-then-narrow rule as the GSM entry, so the stored short stays within
            // WifiConstants.MIN_VALUE..MAX_VALUE.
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
            buffer.append("HistoryCellCdma{");
            buffer.append("isMain=").append(isMain);
            buffer.append(", sid=").append(sid);
            buffer.append(", nid=").append(nid);
            buffer.append(", bid=").append(bid);
            buffer.append(", cellAge=").append(cellAge);
            buffer.append('}');
            return buffer.toString();
        }

        /**
         * @return 类型，取值为2
         */
        @Override
        public byte getType() {
            return 2;
        }
    }

    /**
     * <p>
     * 历史Wifi接入点信息
     * </p>
     */
    public static class HistoryCellWifi implements HistoryCell {
        /**
         * 是否为当前连接状态
         */
        private boolean isMain;

        /**
         * 所连接热点的信道
         */
        private int channel;

        /**
         * 所连接热点的Mac地址
         */
        private long mac;

        /**
         * 与上次定位间隔
         */
        private short cellAge;

        /**
         * The access point is identified by its channel and by its mac held as a long; all fields
         * start at false or zero.
         */
        public HistoryCellWifi() {
            this.isMain = false;
            this.channel = 0;
            this.mac = 0;
            this.cellAge = 0;
        }

        /**
         * @return the isMain
         */
        public boolean isMain() {
            return isMain;
        }

        /**
         * @param isMain
         *            the isMain to set
         */
        public void setMain(boolean isMain) {
            this.isMain = isMain;
        }

        /**
         * @return the channel
         */
        public int getChannel() {
            return channel;
        }

        /**
         * @param channel
         *            the channel to set
         */
        public void setChannel(int channel) {
            this.channel = channel;
        }

        /**
         * @return the mac
         */
        public long getMac() {
            return mac;
        }

        /**
         * @param mac
         *            the mac to set
         */
        public void setMac(long mac) {
            this.mac = mac;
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
            if (cellAge > WifiConstants.MAX_VALUE) {
                cellAge = WifiConstants.MAX_VALUE;
            }
            if (cellAge < WifiConstants.MIN_VALUE) {
                cellAge = WifiConstants.MIN_VALUE;
            }
            this.cellAge = (short) cellAge;
        }

        /**
         * Code 5 matches WifiCell's type code; this class defines no toString of its own, so it
         * prints in Object's default form.
         */
        @Override
        public byte getType() {
            return 5;
        }
    }

    @Override
    public String toString() {
        // Output is HistoryCells{} followed directly by ArrayList's bracketed list, e.g.
        // HistoryCells{}[] when empty; each element prints with its own toString.
        StringBuffer buffer = new StringBuffer();
        buffer.append("HistoryCells{");
        buffer.append('}');
        buffer.append(super.toString());
        return buffer.toString();
    }
}
