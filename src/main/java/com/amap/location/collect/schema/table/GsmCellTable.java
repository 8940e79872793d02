/*
 * Builds a ten-slot GSM cell table. Both forms keep the same slot numbers, so one reader handles
 * either.
 */
package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;

/** FlatBuffers table of the collection upload. A GSM cell; the legacy form (old API) has no mcc/mnc. */
public final class GsmCellTable {
    private GsmCellTable() {
    }

    /**
     * Writes slots 2, 3, 4 and 8 only. mcc, mnc, bsic, bit error rate, asu and timing advance stay
     * absent and read as 0.
     */
    public static int createLegacy(FlatBufferBuilder builder, int lac, int cid, int signal, int arfcn) {
        builder.startTable(10);
        builder.addInt(2, lac, 0);
        builder.addInt(3, cid, 0);
        builder.addInt(4, signal, 0);
        builder.addInt(8, arfcn, 0);
        return builder.endTable();
    }

    /**
     * Every field is an int, so they go in slot order; any field equal to 0 is not written.
     */
    public static int create(FlatBufferBuilder builder, int mcc, int mnc, int lac, int cid, int signal, int bsic, int bitErrorRate, int asu, int arfcn, int timingAdvance) {
        builder.startTable(10);
        builder.addInt(0, mcc, 0);
        builder.addInt(1, mnc, 0);
        builder.addInt(2, lac, 0);
        builder.addInt(3, cid, 0);
        builder.addInt(4, signal, 0);
        builder.addInt(5, bsic, 0);
        builder.addInt(6, bitErrorRate, 0);
        builder.addInt(7, asu, 0);
        builder.addInt(8, arfcn, 0);
        builder.addInt(9, timingAdvance, 0);
        return builder.endTable();
    }
}
