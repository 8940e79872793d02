/*
 * Builds a four-slot NR neighbour table with a long cell identity.
 */
package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;

/** FlatBuffers table of the collection upload. A neighbour NR cell, age in s. */
public final class NrAssistCellTable {
    private NrAssistCellTable() {
    }

    public static int create(FlatBufferBuilder builder, byte type, int tac, long nci, short age) {
        builder.startTable(4);
        // The 8-byte nci goes in first although it is slot 2; then come the int, the short and the
        // byte.
        builder.addLong(2, nci, 0);
        builder.addInt(1, tac, 0);
        builder.addShort(3, age, 0);
        builder.addByte(0, type, 0);
        return builder.endTable();
    }
}
