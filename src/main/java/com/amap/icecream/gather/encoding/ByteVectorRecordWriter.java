/*
 * Writes a nine-slot record in one call, with longs in slots 0 and 1 and ints in slots 2 to 8, and
 * separately copies byte arrays. writeRecord opens with builder.f(9), adds the two longs, then the
 * ints from slot 8 down to slot 2, and returns endTable's result.
 */
package com.amap.icecream.gather.encoding;

import com.telvevo.table.a;
import com.telvevo.table.b;

public final class ByteVectorRecordWriter extends b {
  public static int writeRecord(a builder,long field0,long field1,int field2,
      int field3,int field4,int field5,int field6,int field7,
      int field8) {
    builder.f(9);
    addLong1(builder, field1);
    addLong0(builder, field0);
    addInt8(builder, field8);
    addInt7(builder, field7);
    addInt6(builder, field6);
    addInt5(builder, field5);
    addInt4(builder, field4);
    addInt3(builder, field3);
    addInt2(builder, field2);
    return endTable(builder);
  }

  public static void addLong0(a builder, long value) {
    builder.a(0, value, 0L);
  }

  public static void addLong1(a builder, long value) {
    builder.a(1, value, 0L);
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

  /**
   * Slot 8 goes through builder.c, while slots 2 to 7 use builder.b, so moving a value between
   * these slots changes which builder call writes it.
   */
  public static void addInt8(a builder, int value) {
    builder.c(8, value, 0);
  }

  public static int createByteVector(a builder, byte[] data) {
    builder.a(1, data.length, 1);
    // For an empty array the loop pushes nothing, and builder.b() is still called for the result.
    for (int i = data.length - 1; i >= 0; i--) builder.b(data[i]);
    return builder.b();
  }

  public static int endTable(a builder) {
    return builder.e();
  }
}
