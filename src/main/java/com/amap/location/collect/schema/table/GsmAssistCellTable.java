/*
 * Builds a four-slot neighbour table for the GSM family from the type, area code, cell id and age.
 */
package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;

/** FlatBuffers table of the collection upload. A neighbour cell of the GSM family (GSM, WCDMA, LTE): lac/tac, cid/ci, age in s. */
public final class GsmAssistCellTable {
    private GsmAssistCellTable() {
    }

    public static int create(FlatBufferBuilder builder, byte type, int lac, int cid, short age) {
        builder.startTable(4);
        // The ints go before the short, and the short before the byte, largest first; fields equal
        // to 0 are omitted.
        builder.addInt(1, lac, 0);
        builder.addInt(2, cid, 0);
        builder.addShort(3, age, 0);
        builder.addByte(0, type, 0);
        return builder.endTable();
    }
}
