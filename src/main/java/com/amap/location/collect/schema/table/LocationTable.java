/*
 * Builds a ten-slot fix table, with or without the mock flag.
 */
package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;

/** FlatBuffers table of the collection upload. A GNSS fix: times in ms, lat/lon in micro-degrees, accuracy, altitude, speed, bearing, type and mock flag. */
public final class LocationTable {
    private LocationTable() {
    }

    /** The fix without a mock flag: slot 9 keeps its default, 0, and is not written. */
    public static int create(FlatBufferBuilder builder, long time, long gpsTime, int lat, int lon, int acc, int alt, int spd, short dir, byte type) {
        return createWithMock(builder, time, gpsTime, lat, lon, acc, alt, spd, dir, type, (short) 0);
    }

    /**
     * The order follows size, not slot: longs, then ints, then shorts, which is why slot 9 goes in
     * before slot 8 and the final byte. Example: time 1000 with gpsTime 0 writes slot 0 and leaves
     * slot 1 out, so slot 1 reads as 0.
     */
    public static int createWithMock(FlatBufferBuilder builder, long time, long gpsTime, int lat, int lon, int acc, int alt, int spd, short dir, byte type, short mock) {
        builder.startTable(10);
        builder.addLong(0, time, 0);
        builder.addLong(1, gpsTime, 0);
        builder.addInt(2, lat, 0);
        builder.addInt(3, lon, 0);
        builder.addInt(4, acc, 0);
        builder.addInt(5, alt, 0);
        builder.addInt(6, spd, 0);
        builder.addShort(7, dir, 0);
        builder.addShort(9, mock, 0);
        builder.addByte(8, type, 0);
        return builder.endTable();
    }
}
