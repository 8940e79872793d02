package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;

/** FlatBuffers table of the collection upload. One uploaded record: its type (1 fingerprint, 2 track) and encrypted data. */
public final class UploadRecordTable {
    private UploadRecordTable() {
    }

    public static int create(FlatBufferBuilder builder, byte type, int dataOffset) {
        builder.startTable(2);
        builder.addOffset(1, dataOffset, 0);
        builder.addByte(0, type, 0);
        return builder.endTable();
    }

    public static int createDataVector(FlatBufferBuilder builder, byte[] data) {
        return builder.createByteVector(data);
    }
}
