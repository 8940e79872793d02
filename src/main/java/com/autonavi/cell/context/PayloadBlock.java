/*
 * Wraps a byte array as a length-prefixed block, a 2-byte length followed by the bytes,
 * little-endian when built through toBytes.
 */
package com.autonavi.cell.context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.autonavi.location.sdk.core.common.util.ByteEncoder;

public class PayloadBlock {
    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(getSerializedSize());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        writeTo(buffer);
        return buffer.array();
    }

    public void writeTo(ByteBuffer buffer) {
        buffer.putShort((short)data.length);
        buffer.put(data);
    }

    public int getSerializedSize() {
        // Matches writeTo: 2 length bytes plus the payload, so the default empty data gives a
        // 2-byte block.
        return 2 + data.length;
    }

    @Override
    public String toString() {
        return ByteEncoder.getInstance().encode(toBytes());
    }

    private byte[] data = new byte[0];
}
