package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;

/** FlatBuffers table of the collection upload. A track record: the fix, its satellites and the phone type. */
public final class TrackTable {
    private TrackTable() {
    }

    public static int create(FlatBufferBuilder builder, int locationOffset, int pointsOffset, byte phoneType) {
        builder.startTable(3);
        builder.addOffset(0, locationOffset, 0);
        builder.addOffset(1, pointsOffset, 0);
        builder.addByte(2, phoneType, 0);
        return builder.endTable();
    }

    public static int createPointsVector(FlatBufferBuilder builder, int[] offsets) {
        return builder.createVectorOfTables(offsets);
    }
}
