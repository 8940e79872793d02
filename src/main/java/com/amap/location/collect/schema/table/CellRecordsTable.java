/*
 * Builds a fingerprint's cell record. The device name string and both cell vectors must be created
 * first, because FlatBuffers allows no other object to be built between startTable and endTable.
 */
package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;

/** FlatBuffers table of the collection upload. The cells of a fingerprint: device name, network type, main and assist cells. */
public final class CellRecordsTable {
    private CellRecordsTable() {
    }

    public static int create(FlatBufferBuilder builder, int deviceNameOffset, int networkType, int mainCellsOffset, int assistCellsOffset) {
        builder.startTable(4);
        builder.addOffset(0, deviceNameOffset, 0);
        builder.addInt(1, networkType, 0);
        builder.addOffset(2, mainCellsOffset, 0);
        builder.addOffset(3, assistCellsOffset, 0);
        return builder.endTable();
    }

    /**
     * Both helpers wrap createVectorOfTables and keep the offsets in array order; an empty array
     * gives an empty vector.
     */
    public static int createMainCellsVector(FlatBufferBuilder builder, int[] offsets) {
        return builder.createVectorOfTables(offsets);
    }

    public static int createAssistCellsVector(FlatBufferBuilder builder, int[] offsets) {
        return builder.createVectorOfTables(offsets);
    }
}
