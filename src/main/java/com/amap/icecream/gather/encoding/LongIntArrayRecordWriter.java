/*
 * Writes a three-slot record of two longs and an int, and separately copies int arrays into the
 * same builder. writeRecord opens with builder.f(3), adds the longs before the int and returns
 * endTable's result.
 */
package com.amap.icecream.gather.encoding;

import com.telvevo.table.a;
import com.telvevo.table.b;

public final class LongIntArrayRecordWriter extends b {
  public static int writeRecord(a builder,long field0,long field1,int field2) {
    builder.f(3);
    addLong1(builder, field1);
    addLong0(builder, field0);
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
    builder.c(2, value, 0);
  }

  public static int createIntVector(a builder, int[] data) {
    builder.a(4, data.length, 4);
    // The walk goes from the last element to the first, so {10, 20, 30} reaches builder.e as 30,
    // 20, 10.
    for (int i = data.length - 1; i >= 0; i--) builder.e(data[i]);
    return builder.b();
  }

  public static int endTable(a builder) {
    return builder.e();
  }
}
