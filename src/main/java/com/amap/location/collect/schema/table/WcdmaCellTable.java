package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;

/** FlatBuffers table of the collection upload. A WCDMA cell; quality packs rssi, snr, quality and asu. */
public final class WcdmaCellTable {
    private WcdmaCellTable() {
    }

    public static int create(FlatBufferBuilder builder, int mcc, int mnc, int lac, int cid, int psc, int signal, int uarfcn, int quality, int ecno) {
        builder.startTable(9);
        builder.addInt(0, mcc, 0);
        builder.addInt(1, mnc, 0);
        builder.addInt(2, lac, 0);
        builder.addInt(3, cid, 0);
        builder.addInt(4, psc, 0);
        builder.addInt(5, signal, 0);
        builder.addInt(6, uarfcn, 0);
        builder.addInt(7, quality, 0);
        builder.addInt(8, ecno, 0);
        return builder.endTable();
    }
}
