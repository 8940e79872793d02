/*
 * Builds an eight-slot LTE cell table from mcc, mnc, tac, ci, pci, signal, earfcn and asu.
 */
package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;

/** FlatBuffers table of the collection upload. An LTE cell. */
public final class LteCellTable {
    private LteCellTable() {
    }

    public static int create(FlatBufferBuilder builder, int mcc, int mnc, int tac, int ci, int pci, int signal, int earfcn, int asu) {
        builder.startTable(8);
        // All fields are ints and go in slot order; a field equal to 0 is omitted and reads back
        // as 0.
        builder.addInt(0, mcc, 0);
        builder.addInt(1, mnc, 0);
        builder.addInt(2, tac, 0);
        builder.addInt(3, ci, 0);
        builder.addInt(4, pci, 0);
        builder.addInt(5, signal, 0);
        builder.addInt(6, earfcn, 0);
        builder.addInt(7, asu, 0);
        return builder.endTable();
    }
}
