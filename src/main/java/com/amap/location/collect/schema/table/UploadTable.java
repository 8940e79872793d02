package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;

/** FlatBuffers table of the collection upload. One upload: the key info, the encrypted device info (request body) and the records. */
public final class UploadTable {
    private UploadTable() {
    }

    public static int create(FlatBufferBuilder builder, int infoOffset, int requestBodyOffset, int recordsOffset) {
        builder.startTable(3);
        builder.addOffset(0, infoOffset, 0);
        builder.addOffset(1, requestBodyOffset, 0);
        builder.addOffset(2, recordsOffset, 0);
        return builder.endTable();
    }

    public static int createInfoVector(FlatBufferBuilder builder, byte[] data) {
        return builder.createByteVector(data);
    }

    public static int createRequestBodyVector(FlatBufferBuilder builder, byte[] data) {
        return builder.createByteVector(data);
    }

    public static int createRecordsVector(FlatBufferBuilder builder, int[] offsets) {
        return builder.createVectorOfTables(offsets);
    }
}
