package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;

/** FlatBuffers table of the collection upload. The access points of a fingerprint. */
public final class WifiListTable {
    private WifiListTable() {
    }

    public static int create(FlatBufferBuilder builder, int wifisOffset) {
        builder.startTable(1);
        builder.addOffset(0, wifisOffset, 0);
        return builder.endTable();
    }

    public static int createWifisVector(FlatBufferBuilder builder, int[] offsets) {
        return builder.createVectorOfTables(offsets);
    }
}
