/*
 * Converts RecordBlock and IdList objects to compact byte arrays and back. A record is one type
 * byte, a 4-byte entry count, then 24 bytes per entry (kind, size, start, end). An id list is an
 * 8-byte base, a 4-byte count, then 8 bytes per id. Encoders return null for empty input, while
 * decoders return an empty object instead of null on short or malformed data.
 */
package com.amap.location.codec;

import java.io.ByteArrayOutputStream;

// All numbers are written and read in little-endian byte order
class BinaryCodec {

  /**
   * Example: type 1 with two entries gives 1 + 4 + 2 × 24 = 53 bytes. A null entries list is
   * written as count 0.
   */
  static byte[] encodeRecord(RecordBlock block) {
    if (block == null || block.type == 0) {
      return null;
    }
    ByteArrayOutputStream baos = new ByteArrayOutputStream(64);
    baos.write(block.type);
    if (block.entries == null) {
      baos.write(intToBytes(0), 0, 4);
    } else {
      baos.write(intToBytes(block.entries.size()), 0, 4);
      for (RecordBlock.RecordEntry entry : block.entries) {
        baos.write(intToBytes(entry.kind), 0, 4);
        baos.write(intToBytes(entry.size), 0, 4);
        baos.write(longToBytes(entry.start), 0, 8);
        baos.write(longToBytes(entry.end), 0, 8);
      }
    }
    return baos.toByteArray();
  }

  static byte[] encodeIds(IdList ids) {
    // Returns null only when the base is 0 and the list is empty; a base of 0 with some ids is
    // still written.
    if (ids == null || ids.base == 0L && ids.ids.size() == 0) {
      return null;
    }
    ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
    baos.write(longToBytes(ids.base), 0, 8);
    if (ids.ids == null) {
      baos.write(intToBytes(0), 0, 4);
    } else {
      baos.write(intToBytes(ids.ids.size()), 0, 4);
      for (Long id : ids.ids) {
        baos.write(longToBytes(id), 0, 8);
      }
    }
    return baos.toByteArray();
  }

  static RecordBlock decodeRecord(byte[] data) {
    // Fewer than 5 bytes cannot hold the type byte and count header.
    if (data == null || data.length < 5) {
      return new RecordBlock();
    }
    try {
      RecordBlock block = new RecordBlock();
      int pos = 0;
      block.type = data[pos++];
      int len = readInt(data, pos);
      pos += 4;
      // Entries are only read when the payload is a whole number of 24-byte entries
      if ((data.length - pos) % 24 == 0) {
        for (int i = 0; i < len; i++) {
          // A count larger than the bytes present stops early and keeps the entries read so far:
          // count 3 over 53 bytes yields 2 entries.
          if (pos + 24 > data.length) {
            return block;
          }
          RecordBlock.RecordEntry entry = new RecordBlock.RecordEntry();
          entry.kind = readInt(data, pos);
          pos += 4;
          entry.size = readInt(data, pos);
          pos += 4;
          entry.start = readLong(data, pos);
          pos += 8;
          entry.end = readLong(data, pos);
          pos += 8;
          block.entries.add(entry);
        }
      }
      return block;
    } catch (Exception e) {
      return new RecordBlock();
    }
  }

  static IdList decodeIds(byte[] data) {
    // Twelve bytes is the base plus count header; a negative count reads no ids.
    if (data == null || data.length < 12) {
      return new IdList();
    }
    try {
      IdList ids = new IdList();
      int pos = 0;
      ids.base = readLong(data, pos);
      pos += 8;
      int len = readInt(data, pos);
      pos += 4;
      for (int i = 0; i < len; i++) {
        if (pos + 8 > data.length) {
          return ids;
        }
        ids.ids.add(readLong(data, pos));
        pos += 8;
      }
      return ids;
    } catch (Exception e) {
      return new IdList();
    }
  }

  private static byte[] longToBytes(long value) {
    byte[] bytes = new byte[8];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = Long.valueOf(value & 0xff).byteValue();
      value = value >> 8;
    }
    return bytes;
  }

  private static long readLong(byte[] data, int pos) {
    // Masking each byte with 0xff stops sign extension, so byte 0xff contributes 255 rather than
    // -1 before shifting.
    return ((long) data[pos] & 0xff) |
        (((long) data[pos + 1] & 0xff) << 8) |
        (((long) data[pos + 2] & 0xff) << 16) |
        (((long) data[pos + 3] & 0xff) << 24) |
        (((long) data[pos + 4] & 0xff) << 32) |
        (((long) data[pos + 5] & 0xff) << 40) |
        (((long) data[pos + 6] & 0xff) << 48) |
        (((long) data[pos + 7] & 0xff) << 56);
  }

  private static byte[] intToBytes(int value) {
    byte[] bytes = new byte[4];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = Integer.valueOf(value & 0xff).byteValue();
      value = value >> 8;
    }
    return bytes;
  }

  private static int readInt(byte[] data, int pos) {
    return ((int) data[pos] & 0xff) |
        (((int) data[pos + 1] & 0xff) << 8) |
        (((int) data[pos + 2] & 0xff) << 16) |
        (((int) data[pos + 3] & 0xff) << 24);
  }

}
