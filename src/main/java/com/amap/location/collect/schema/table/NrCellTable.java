/*
 * Builds an eight-slot NR cell table in which nci is the only long field.
 */
package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;

/** FlatBuffers table of the collection upload. An NR cell; quality packs rssi, snr and asu. */
public final class NrCellTable {
    private NrCellTable() {
    }

    public static int create(FlatBufferBuilder builder, int mcc, int mnc, int tac, int pci, long nci, int signal, int quality, int nrarfcn) {
        builder.startTable(8);
        // nci goes in first, ahead of slot 0, so the 8-byte value stays aligned. The ints follow
        // in slot order, and fields equal to 0 are omitted.
        builder.addLong(4, nci, 0);
        builder.addInt(0, mcc, 0);
        builder.addInt(1, mnc, 0);
        builder.addInt(2, tac, 0);
        builder.addInt(3, pci, 0);
        builder.addInt(5, signal, 0);
        builder.addInt(6, quality, 0);
        builder.addInt(7, nrarfcn, 0);
        return builder.endTable();
    }
}
