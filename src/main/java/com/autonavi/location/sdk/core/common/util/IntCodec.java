/*
 * Writes and reads varints at a ByteBuffer's position: 300 is written as 0xAC 0x02, and a negative
 * value always takes five bytes because >>> shifts in zeros.
 */
package com.autonavi.location.sdk.core.common.util;

import java.nio.ByteBuffer;

/**
 * Unsigned base-128 varints, seven bits a byte, low bits first.
 */
public final class IntCodec {
    private IntCodec() {
    }

    public static void write(ByteBuffer buffer, int value) {
        while ((value & ~0x7F) != 0) {
            buffer.put((byte) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        buffer.put((byte) value);
    }

    public static int read(ByteBuffer buffer) {
        int result = 0;
        // Reads at most five bytes; a buffer that runs out throws BufferUnderflowException.
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buffer.get();
            result |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                break;
            }
        }
        return result;
    }
}
