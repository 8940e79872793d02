/*
 * Writes a four-slot record of three longs and an int in one call. writeRecord opens with
 * builder.f(4), adds longs 2, 1 and 0, then the int in slot 3 through builder.c, and returns
 * endTable's result.
 */
package com.amap.icecream.gather.encoding;

import com.telvevo.table.a;
import com.telvevo.table.b;

public final class TripleLongRecordWriter extends b {
  public static int writeRecord(a builder,long field0,long field1,long field2,
      int field3) {
    builder.f(4);
    addLong2(builder, field2);
    addLong1(builder, field1);
    addLong0(builder, field0);
    addInt3(builder, field3);
    return endTable(builder);
  }

  public static void addLong0(a builder, long value) {
    builder.a(0, value, 0L);
  }

  public static void addLong1(a builder, long value) {
    builder.a(1, value, 0L);
  }

  public static void addLong2(a builder, long value) {
    builder.a(2, value, 0L);
  }

  public static void addInt3(a builder, int value) {
    builder.c(3, value, 0);
  }

  public static int endTable(a builder) {
    return builder.e();
  }
}
