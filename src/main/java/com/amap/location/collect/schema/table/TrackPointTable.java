package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;

/** FlatBuffers table of the collection upload. A satellite of a track: signal percent, accuracy, speed, direction, used in fix. */
public final class TrackPointTable {
    private TrackPointTable() {
    }

    public static int create(FlatBufferBuilder builder, byte percent, byte acc, byte spd, short dir, byte main) {
        builder.startTable(5);
        builder.addShort(3, dir, 0);
        builder.addByte(0, percent, 0);
        builder.addByte(1, acc, 0);
        builder.addByte(2, spd, 0);
        builder.addByte(4, main, 0);
        return builder.endTable();
    }
}
