/*
 * Offers the pieces of a four-slot record, two longs and two ints, plus an int-array copier, but
 * no single call that writes the whole record. A caller runs startTable, then the add methods,
 * then endTable, which returns builder.e().
 */
package com.amap.icecream.gather.encoding;

import com.telvevo.table.a;
import com.telvevo.table.b;

public final class IntVectorRecordWriter extends b {
  public static void startTable(a builder) {
    builder.f(4);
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
    for (int i = data.length - 1; i >= 0; i--) builder.e(data[i]);
    return builder.b();
  }

  public static void addInt3(a builder, int value) {
    builder.c(3, value, 0);
  }

  public static int endTable(a builder) {
    return builder.e();
  }
}
