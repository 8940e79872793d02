/*
 * Decodes protobuf wire data from one byte array by tracking a read position and a limit.
 * pushLimit narrows the limit for a nested message and popLimit restores it. Every byte read and
 * every skip is checked against the limit, so a field that runs past the current message throws
 * IllegalStateException instead of reading into the next one. Varints are decoded in 7-bit groups,
 * lowest group first.
 */
package com.autonavi.protocol.map;

import java.nio.charset.StandardCharsets;

/**
 * Reads protobuf wire data from a byte array. Truncated input throws IllegalStateException.
 */
public class ProtoReader {
    /**
     * The caller's array is kept as given, not copied, so later changes to it are seen by the
     * reader.
     */
    private final byte[] buffer;
    private int pos;
    private int limit;

    private ProtoReader(byte[] buffer, int offset, int length) {
        this.buffer = buffer;
        this.pos = offset;
        // limit is an absolute index into buffer, not a length.
        this.limit = offset + length;
    }

    public static ProtoReader newInstance(byte[] buffer, int offset, int length) {
        return new ProtoReader(buffer, offset, length);
    }

    /**
     * Returns the next tag, or 0 at the current limit.
     */
    public int readTag() {
        return pos >= limit ? 0 : readRawVarint32();
    }

    public int pushLimit(int length) {
        // A nested length may not reach past the enclosing limit. For example, with pos 10 and
        // limit 20, a length of 15 throws.
        if (length < 0 || pos + length > limit) {
            throw new IllegalStateException("truncated message");
        }
        int old = limit;
        // Returns the old absolute limit so that popLimit can restore it.
        limit = pos + length;
        return old;
    }

    public void popLimit(int oldLimit) {
        limit = oldLimit;
    }

    public long readRawVarint64() {
        long result = 0;
        // Each byte adds its low 7 bits at shift 0, 7, 14 and so on, and its high bit says whether
        // another byte follows. For example, bytes 0xAC 0x02 give 0x2C | (2 << 7) = 300. Ten bytes
        // reach shift 63; an eleventh continuation byte throws.
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = readRawByte();
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw new IllegalStateException("malformed varint");
    }

    public int readRawVarint32() {
        // Keeps the low 32 bits, so a negative int32, which is written as ten bytes, comes back as
        // the same negative int.
        return (int) readRawVarint64();
    }

    private byte readRawByte() {
        if (pos >= limit) {
            throw new IllegalStateException("truncated message");
        }
        return buffer[pos++];
    }

    public int readInt32() {
        return readRawVarint32();
    }

    public int readUInt32() {
        return readRawVarint32();
    }

    public long readInt64() {
        return readRawVarint64();
    }

    public boolean readBool() {
        // Any nonzero varint reads as true.
        return readRawVarint64() != 0;
    }

    public byte[] readBytes() {
        int length = readRawVarint32();
        // The length is checked before allocating, so a corrupt huge length throws instead of
        // allocating memory.
        if (length < 0 || pos + length > limit) {
            throw new IllegalStateException("truncated message");
        }
        byte[] out = new byte[length];
        System.arraycopy(buffer, pos, out, 0, length);
        pos += length;
        return out;
    }

    public String readString() {
        // new String replaces malformed UTF-8 with the replacement character instead of throwing.
        return new String(readBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Skips the value that follows the tag, by its wire type.
     */
    public void skipField(int tag) {
        // The low three bits of the tag are the wire type: 0 is a varint, 1 is 8 fixed bytes, 2 is
        // length-prefixed and 5 is 4 fixed bytes. Groups (types 3 and 4) throw. For example, tag
        // 0x1A is field 3 with type 2.
        switch (tag & 7) {
            case 0:
                readRawVarint64();
                break;
            case 1:
                skip(8);
                break;
            case 2:
                skip(readRawVarint32());
                break;
            case 5:
                skip(4);
                break;
            default:
                throw new IllegalStateException("unsupported wire type " + (tag & 7));
        }
    }

    private void skip(int n) {
        if (n < 0 || pos + n > limit) {
            throw new IllegalStateException("truncated message");
        }
        pos += n;
    }
}
