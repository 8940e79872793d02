/*
 * Holds a list of neighbouring GSM cell entries as an ArrayList of the nested GsmNbCell type. Each
 * entry gets its values only from its constructor, which sets lac, cellId, signal and cellAge to
 * zero. It then exposes read accessors and a fixed type code of 1, the same code GsmCell reports.
 * The list's toString wraps ArrayList's bracketed output, which calls each entry's toString in
 * turn.
 */
package com.autonavi.cell.wcdma;

import com.autonavi.wifi.util.NumberUtils;
import java.util.ArrayList;

/**
 * GSM NB小区Cell信息列表
 * 
 */
public class GsmNbCellList extends ArrayList<GsmNbCellList.GsmNbCell> {

    /**
     * 
     * <p>
     * GSM NB小区Cell信息
     * </p>
     */
    public static class GsmNbCell {

        /** default: 0 */
        private int lac;

        /** default: 0 */
        private int cellId;

        /** default: 0 */
        private byte signal;

        /** default: 0 */
        private short cellAge;

        public GsmNbCell() {
            this.lac = 0;
            this.cellId = 0;
            this.signal = 0;
            this.cellAge = 0;
        }

        /**
         * @return the lac
         */
        public int getLac() {
            return lac;
        }

        /**
         * @return the cellId
         */
        public int getCellId() {
            return cellId;
        }

        /**
         * @return the signal
         */
        public byte getSignal() {
            return signal;
        }

        /**
         * @return the cellAge
         */
        public int getCellAge() {
            // The short field is widened through NumberUtils.toInt, while toString below prints
            // the raw short.
            return NumberUtils.toInt(cellAge);
        }

        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("GsmNbCell{");
            buffer.append("lac=").append(lac);
            buffer.append(", cellId=").append(cellId);
            buffer.append(", signal=").append(signal);
            buffer.append(", cellAge=").append(cellAge);
            buffer.append('}');
            return buffer.toString();
        }

        /**
         * @return 类型，取值为1
         */
        public byte getType() {
            return 1;
        }
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // Output looks like GsmNbCells{[GsmNbCell{...}, ...]}; an empty list gives GsmNbCells{[]}.
        buffer.append("GsmNbCells{");
        buffer.append(super.toString());
        buffer.append('}');
        return buffer.toString();
    }
}
