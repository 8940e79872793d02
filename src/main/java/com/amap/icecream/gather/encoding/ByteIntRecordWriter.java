/*
 * Writes a two-slot record: writeRecord opens it with builder.f(2), sets the int in slot 1 through
 * builder.c, then sets the byte in slot 0, and returns endTable's result.
 */
package com.amap.icecream.gather.encoding;

import com.telvevo.table.a;
import com.telvevo.table.b;

public final class ByteIntRecordWriter extends b {
  public static int writeRecord(a builder,byte field0,int field1) {
    builder.f(2);
    addInt1(builder, field1);
    addByte0(builder, field0);
    return endTable(builder);
  }

  public static void addByte0(a builder, byte value) {
    builder.a(0, value, 0);
  }

  public static void addInt1(a builder, int value) {
    builder.c(1, value, 0);
  }

  public static int endTable(a builder) {
    return builder.e();
  }
}
