/*
 * Writes a fifteen-slot record in one call: bytes in slots 0 to 2, ints in slots 3 to 12 and 14,
 * and a long in slot 13. writeRecord opens with builder.f(15) and adds the long, then the ints
 * from 14 down to 3, then bytes 2, 1 and 0. It returns endTable's result.
 */
package com.amap.icecream.gather.encoding;

import com.telvevo.table.a;
import com.telvevo.table.b;

public final class MixedIntRecordWriter extends b {
  public static int writeRecord(a builder,byte field0,byte field1,byte field2,
      int field3,int field4,int field5,int field6,int field7,
      int field8,int field9,int field10,int field11,int field12,
      long field13,int field14) {
    // Fifteen covers slots 0 through 14, and each slot is set by exactly one add call below.
    builder.f(15);
    addLong13(builder, field13);
    addInt14(builder, field14);
    addInt12(builder, field12);
    addInt11(builder, field11);
    addInt10(builder, field10);
    addInt9(builder, field9);
    addInt8(builder, field8);
    addInt7(builder, field7);
    addInt6(builder, field6);
    addInt5(builder, field5);
    addInt4(builder, field4);
    addInt3(builder, field3);
    addByte2(builder, field2);
    addByte1(builder, field1);
    addByte0(builder, field0);
    return endTable(builder);
  }

  /**
   * The bytes are the narrowest values and are added last, highest slot first.
   */
  public static void addByte0(a builder, byte value) {
    builder.a(0, value, 0);
  }

  public static void addByte1(a builder, byte value) {
    builder.a(1, value, 0);
  }

  public static void addByte2(a builder, byte value) {
    builder.a(2, value, 0);
  }

  /**
   * Every int slot in this class, 3 to 12 and 14, goes through builder.b.
   */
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

  public static void addInt11(a builder, int value) {
    builder.b(11, value, 0);
  }

  public static void addInt12(a builder, int value) {
    builder.b(12, value, 0);
  }

  /**
   * This is the only 8-byte slot, so writeRecord adds it first, ahead of slot 14.
   */
  public static void addLong13(a builder, long value) {
    builder.a(13, value, 0L);
  }

  public static void addInt14(a builder, int value) {
    builder.b(14, value, 0);
  }

  /**
   * Returns builder.e() unchanged.
   */
  public static int endTable(a builder) {
    return builder.e();
  }
}
