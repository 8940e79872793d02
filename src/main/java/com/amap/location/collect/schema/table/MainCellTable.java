/*
 * Wraps a cell table that is already built with the main flag, the new-API flag, the code and the
 * type.
 */
package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;

/** FlatBuffers table of the collection upload. A cell of the main list: flags, code, cell type (1 GSM, 2 CDMA, 3 WCDMA, 4 LTE, 5 NR) and the cell. */
public final class MainCellTable {
    private MainCellTable() {
    }

    public static int create(FlatBufferBuilder builder, byte main, byte newApi, short code, byte cellType, int cellOffset) {
        builder.startTable(5);
        // The offset goes first, then the short, then the three bytes: largest first, as
        // FlatBuffers packs tightly.
        builder.addOffset(4, cellOffset, 0);
        builder.addShort(2, code, 0);
        builder.addByte(0, main, 0);
        builder.addByte(1, newApi, 0);
        builder.addByte(3, cellType, 0);
        return builder.endTable();
    }
}
