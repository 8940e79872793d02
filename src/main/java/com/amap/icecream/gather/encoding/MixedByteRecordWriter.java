/*
 * Writes a thirteen-slot record in one call: bytes in slots 0 and 1, ints in slots 2 to 10 and 12,
 * and a long in slot 11. writeRecord opens with builder.f(13) and adds the long, then int 12 and
 * ints 10 down to 2, then the bytes. It returns endTable's result.
 */
package com.amap.icecream.gather.encoding;

import com.telvevo.table.a;
import com.telvevo.table.b;

public final class MixedByteRecordWriter extends b {
  public static int writeRecord(a builder,byte field0,byte field1,int field2,
      int field3,int field4,int field5,int field6,int field7,
      int field8,int field9,int field10,long field11,int field12) {
    // The count is thirteen because the highest slot written is 12.
    builder.f(13);
    addLong11(builder, field11);
    addInt12(builder, field12);
    addInt10(builder, field10);
    addInt9(builder, field9);
    addInt8(builder, field8);
    addInt7(builder, field7);
    addInt6(builder, field6);
    addInt5(builder, field5);
    addInt4(builder, field4);
    addInt3(builder, field3);
    addInt2(builder, field2);
    addByte1(builder, field1);
    addByte0(builder, field0);
    return endTable(builder);
  }

  public static void addByte0(a builder, byte value) {
    builder.a(0, value, 0);
  }

  public static void addByte1(a builder, byte value) {
    builder.a(1, value, 0);
  }

  public static void addInt2(a builder, int value) {
    builder.b(2, value, 0);
  }

  public static void addInt3(a builder, int value) {
    builder.b(3, value, 0);
  }

  public static void addInt4(a builder, int value) {
    builder.b(4, value, 0);
  }

  public static void addInt5(a builder, int value) {
    builder.b(5, value, 0);
  }

  public static void addInt6(a builder, int value) {
    builder.b(6, value, 0);
  }

  public static void addInt7(a builder, int value) {
    builder.b(7, value, 0);
  }

  public static void addInt8(a builder, int value) {
    builder.b(8, value, 0);
  }

  public static void addInt9(a builder, int value) {
    builder.b(9, value, 0);
  }

  public static void addInt10(a builder, int value) {
    builder.b(10, value, 0);
  }

  /**
   * Slot 11 is the only long, so writeRecord's widest-first order adds it before slot 12, even
   * though 12 is the higher index.
   */
  public static void addLong11(a builder, long value) {
    builder.a(11, value, 0L);
  }

  public static void addInt12(a builder, int value) {
    builder.b(12, value, 0);
  }

  /**
   * Returns builder.e() as is, and writeRecord returns the same value.
   */
  public static int endTable(a builder) {
    return builder.e();
  }
}
