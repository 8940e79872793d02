/*
 * Writes a nine-slot record that mixes bytes, ints and floats in one call. writeRecord opens with
 * builder.f(9) and adds the 4-byte floats and ints from slot 8 down to slot 1. It then adds the
 * bytes in slots 7, 6 and 0 and returns endTable's result.
 */
package com.amap.icecream.gather.encoding;

import com.telvevo.table.a;
import com.telvevo.table.b;

public final class FloatRecordWriter extends b {
  public static int writeRecord(a builder,byte field0,int field1,float field2,
      float field3,float field4,int field5,byte field6,byte field7,
      float field8) {
    builder.f(9);
    addFloat8(builder, field8);
    addInt5(builder, field5);
    addFloat4(builder, field4);
    addFloat3(builder, field3);
    addFloat2(builder, field2);
    addInt1(builder, field1);
    addByte7(builder, field7);
    addByte6(builder, field6);
    addByte0(builder, field0);
    return endTable(builder);
  }

  public static void addByte0(a builder, byte value) {
    builder.a(0, value, 0);
  }

  public static void addInt1(a builder, int value) {
    builder.b(1, value, 0);
  }

  /**
   * Float slots pass 0.0, a double literal, as the third argument, so the float value and that
   * default differ in Java type.
   */
  public static void addFloat2(a builder, float value) {
    builder.a(2, value, 0.0);
  }

  public static void addFloat3(a builder, float value) {
    builder.a(3, value, 0.0);
  }

  public static void addFloat4(a builder, float value) {
    builder.a(4, value, 0.0);
  }

  public static void addInt5(a builder, int value) {
    builder.b(5, value, 0);
  }

  public static void addByte6(a builder, byte value) {
    builder.a(6, value, 0);
  }

  public static void addByte7(a builder, byte value) {
    builder.a(7, value, 0);
  }

  public static void addFloat8(a builder, float value) {
    builder.a(8, value, 0.0);
  }

  public static int endTable(a builder) {
    return builder.e();
  }
}
