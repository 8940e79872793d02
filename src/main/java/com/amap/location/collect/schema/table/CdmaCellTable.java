/*
 * Builds a seven-slot CDMA cell table in two forms that share one layout, so a reader finds each
 * field at the same slot either way.
 */
package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;

/** FlatBuffers table of the collection upload. A CDMA cell with its base station position; the legacy form has no asu. */
public final class CdmaCellTable {
    private CdmaCellTable() {
    }

    /** The legacy form: slot 6 (asu) keeps its default, 0, and is not written. */
    public static int createLegacy(FlatBufferBuilder builder, int sid, int nid, int bid, int lat, int lon, int signal) {
        return create(builder, sid, nid, bid, lat, lon, signal, 0);
    }

    /**
     * All seven fields are ints and go in slot order. Any field equal to 0 is omitted and reads
     * back as 0, so a real zero cannot be told apart from an absent field.
     */
    public static int create(FlatBufferBuilder builder, int sid, int nid, int bid, int lat, int lon, int signal, int asu) {
        builder.startTable(7);
        builder.addInt(0, sid, 0);
        builder.addInt(1, nid, 0);
        builder.addInt(2, bid, 0);
        builder.addInt(3, lat, 0);
        builder.addInt(4, lon, 0);
        builder.addInt(5, signal, 0);
        builder.addInt(6, asu, 0);
        return builder.endTable();
    }
}
