/*
 * Writes a record of twelve values in one call: bytes in slots 0 and 1, ints in slots 2 to 9 and
 * 11, and a long in slot 10. writeRecord opens with builder.f(12) and adds the long, then the ints
 * from slot 11 down, then the two bytes. It returns endTable's result.
 */
package com.amap.icecream.gather.encoding;

import com.telvevo.table.a;
import com.telvevo.table.b;

public final class ElevenFieldRecordWriter extends b {
  public static int writeRecord(a builder,byte field0,byte field1,int field2,
      int field3,int field4,int field5,int field6,int field7,
      int field8,int field9,long field10,int field11) {
    // The count is twelve, not eleven, because the slots run from 0 through 11.
    builder.f(12);
    addLong10(builder, field10);
    addInt11(builder, field11);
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

  /**
   * The bytes are the narrowest values, and writeRecord adds them last, slot 1 before slot 0.
   */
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

  /**
   * This is the only 8-byte slot. Under writeRecord's widest-first order it is added before slot
   * 11, despite its lower index.
   */
  public static void addLong10(a builder, long value) {
    builder.a(10, value, 0L);
  }

  public static void addInt11(a builder, int value) {
    builder.b(11, value, 0);
  }

  /**
   * Returns builder.e() unchanged.
   */
  public static int endTable(a builder) {
    return builder.e();
  }
}
