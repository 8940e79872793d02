/*
 * Builds a five-slot CDMA neighbour table. Fields equal to 0 are left out and read back as 0.
 */
package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;

/** FlatBuffers table of the collection upload. A neighbour CDMA cell, age in s. */
public final class CdmaAssistCellTable {
    private CdmaAssistCellTable() {
    }

    public static int create(FlatBufferBuilder builder, byte type, int sid, int nid, int bid, short age) {
        builder.startTable(5);
        // The ints go first, then the short, then the byte: largest first, to keep padding small.
        builder.addInt(1, sid, 0);
        builder.addInt(2, nid, 0);
        builder.addInt(3, bid, 0);
        builder.addShort(4, age, 0);
        builder.addByte(0, type, 0);
        return builder.endTable();
    }
}
