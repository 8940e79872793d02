package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;

/** FlatBuffers table of the collection upload. An access point: main (connected), mac, rssi, ssid, code, frequency. */
public final class WifiTable {
    private WifiTable() {
    }

    public static int create(FlatBufferBuilder builder, boolean main, long mac, short rssi, int ssidOffset, short code, short frequency) {
        builder.startTable(6);
        builder.addLong(1, mac, 0);
        builder.addOffset(3, ssidOffset, 0);
        builder.addShort(2, rssi, 0);
        builder.addShort(4, code, 0);
        builder.addShort(5, frequency, 0);
        builder.addBoolean(0, main, false);
        return builder.endTable();
    }
}
