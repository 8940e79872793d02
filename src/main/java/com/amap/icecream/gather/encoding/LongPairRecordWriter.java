/*
 * Writes a five-slot record, with longs in slots 0, 1 and 4 and ints in slots 2 and 3, and
 * separately copies int arrays. writeRecord opens with builder.f(5), adds longs 4, 1 and 0, then
 * ints 3 and 2, and returns endTable's result.
 */
package com.amap.icecream.gather.encoding;

import com.telvevo.table.a;
import com.telvevo.table.b;

public final class LongPairRecordWriter extends b {
  public static int writeRecord(a builder,long field0,long field1,int field2,
      int field3,long field4) {
    builder.f(5);
    addLong4(builder, field4);
    addLong1(builder, field1);
    addLong0(builder, field0);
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

  /**
   * Slot 2 goes through builder.c and slot 3 through builder.b, so the two int slots are not
   * interchangeable.
   */
  public static void addInt2(a builder, int value) {
    builder.c(2, value, 0);
  }

  public static int createIntVector(a builder, int[] data) {
    builder.a(4, data.length, 4);
    for (int i = data.length - 1; i >= 0; i--) builder.e(data[i]);
    return builder.b();
  }

  public static void addInt3(a builder, int value) {
    builder.b(3, value, 0);
  }

  public static void addLong4(a builder, long value) {
    builder.a(4, value, 0L);
  }

  public static int endTable(a builder) {
    return builder.e();
  }
}
