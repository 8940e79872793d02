/*
 * Writes one device info table into a FlatBufferBuilder and returns its offset. The string offsets
 * must be created in the builder before this call, because FlatBuffers does not allow building
 * other objects between startTable and endTable.
 */
package com.amap.location.support.device;

import com.google.flatbuffers.FlatBufferBuilder;

/** FlatBuffers table of the device info sent with a collection upload (strings as offsets). */
public final class DeviceInfoTable {
    private DeviceInfoTable() {
    }

    public static int create(FlatBufferBuilder builder, byte productId, int apiOffset, int tokenOffset, byte platform,
                             int idfvOffset, int deviceOffset, int macOffset, int channelOffset, long phoneMac,
                             int packageNameOffset, int fingerprintOffset, int versionOffset, int appNameOffset) {
        // Reserves 13 field slots, numbered 0 to 12.
        builder.startTable(13);
        // The 8-byte field goes first, then the 4-byte offsets, then the single bytes, which keeps
        // alignment padding small. Any value equal to its default of 0 is left out of the table,
        // so a phoneMac of 0 reads back as absent.
        builder.addLong(8, phoneMac, 0);
        builder.addOffset(1, apiOffset, 0);
        builder.addOffset(2, tokenOffset, 0);
        builder.addOffset(4, idfvOffset, 0);
        builder.addOffset(5, deviceOffset, 0);
        builder.addOffset(6, macOffset, 0);
        builder.addOffset(7, channelOffset, 0);
        builder.addOffset(9, packageNameOffset, 0);
        builder.addOffset(10, fingerprintOffset, 0);
        builder.addOffset(11, versionOffset, 0);
        builder.addOffset(12, appNameOffset, 0);
        builder.addByte(0, productId, 0);
        builder.addByte(3, platform, 0);
        return builder.endTable();
    }
}
