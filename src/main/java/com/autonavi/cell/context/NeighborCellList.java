/*
 * Serializes a list of neighbor entries as one count byte followed by a fixed 13-byte record per
 * entry. toBytes sizes a buffer from getSerializedSize, sets little-endian order and fills it
 * through writeTo, and toString passes those bytes to ByteEncoder. writeTo uses whatever byte
 * order the given buffer already has.
 */
package com.autonavi.cell.context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import com.autonavi.location.sdk.core.common.util.ByteEncoder;
import com.autonavi.a.a.a.f.a.base.types.LocationType;

public class NeighborCellList extends ArrayList<NeighborCellList.NeighborEntry> {
    public int getSerializedSize() {
        int size = 1;
        for (NeighborEntry entry : this) {
            size += entry.getSerializedSize();
        }

        return size;
    }

    public byte[] toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(getSerializedSize());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        writeTo(buffer);
        return buffer.array();
    }

    public void writeTo(ByteBuffer buffer) {
        buffer.put((byte)size());
        for (NeighborEntry entry : this) {
            entry.writeTo(buffer);
        }
    }

    @Override
    public String toString() {
        return ByteEncoder.getInstance().encode(toBytes());
    }

    public static class NeighborEntry {
        private double latitude = 0.0;
        private double longitude = 0.0;
        private short cellId = 0;
        private LocationType source = LocationType.GPS;
        private short timingOffset = 0;

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public short getCellId() {
            return cellId;
        }

        public void setCellId(short cellId) {
            this.cellId = cellId;
        }

        public LocationType getSource() {
            return source;
        }

        public void setSource(LocationType source) {
            this.source = source;
        }

        public short getTimingOffset() {
            return timingOffset;
        }

        public void setTimingOffset(short timingOffset) {
            this.timingOffset = timingOffset;
        }

        public void writeTo(ByteBuffer buffer) {
            // Record layout: latitude scaled by 1,200,000 and longitude by 1,000,000, each
            // truncated to a 4-byte int, then the 2-byte cell id, the source code as one byte and
            // the 2-byte timing offset; latitude 40.0 becomes 48000000.
            buffer.putInt((int) (latitude * 1200000.0));
            buffer.putInt((int) (longitude * 1000000.0));
            buffer.putShort(cellId);
            buffer.put(source.getCode().byteValue());
            buffer.putShort(timingOffset);
        }

        /**
         * Must equal what writeTo puts, 4 + 4 + 2 + 1 + 2 = 13 bytes, since toBytes allocates
         * exactly this much.
         */
        public int getSerializedSize() {
            return 13;
        }
    }
}
