/*
 * Builds a fingerprint table step by step: start, then any of the three add calls, then end, which
 * returns the table's offset.
 */
package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;

/** FlatBuffers table of the collection upload. One fingerprint: the GNSS fix with the cells and access points seen with it. */
public final class FpsTable {
    private FpsTable() {
    }

    /**
     * The location, cells and Wi-Fi offsets must already exist, because no other object may be
     * built while this table is open. An add call that is skipped leaves its slot absent.
     */
    public static void start(FlatBufferBuilder builder) {
        builder.startTable(3);
    }

    public static void addLocation(FlatBufferBuilder builder, int locationOffset) {
        builder.addOffset(0, locationOffset, 0);
    }

    public static void addCells(FlatBufferBuilder builder, int cellsOffset) {
        builder.addOffset(1, cellsOffset, 0);
    }

    public static void addWifis(FlatBufferBuilder builder, int wifisOffset) {
        builder.addOffset(2, wifisOffset, 0);
    }

    public static int end(FlatBufferBuilder builder) {
        return builder.endTable();
    }
}
