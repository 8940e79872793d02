/*
 * Builds one assist cell entry: a type byte and an offset to a cell table that must already be
 * built.
 */
package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;

/** FlatBuffers table of the collection upload. A neighbour cell with its type (1 GSM family, 2 CDMA, 3 NR). */
public final class AssistCellTable {
    private AssistCellTable() {
    }

    public static int create(FlatBufferBuilder builder, byte cellType, int cellOffset) {
        builder.startTable(2);
        // The 4-byte offset goes in before the byte, following the FlatBuffers largest-first order
        // that avoids padding.
        builder.addOffset(1, cellOffset, 0);
        builder.addByte(0, cellType, 0);
        return builder.endTable();
    }
}
