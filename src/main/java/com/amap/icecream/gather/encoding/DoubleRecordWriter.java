/*
 * Writes a fourteen-slot record of seven doubles, three longs and four ints in one call.
 * writeRecord opens with builder.f(14) and adds every 8-byte double and long from the highest slot
 * down, 12 to 0. It then adds the 4-byte ints 13, 11, 6 and 5 and returns endTable's result. Each
 * add passes a zero of its own type as the third argument.
 */
package com.amap.icecream.gather.encoding;

import com.telvevo.table.a;
import com.telvevo.table.b;

public final class DoubleRecordWriter extends b {
  public static int writeRecord(a builder,double field0,double field1,
      double field2,double field3,long field4,int field5,int field6,
      long field7,double field8,long field9,double field10,int field11,
      double field12,int field13) {
    // The argument is the slot count: slots 0 through 13 make 14.
    builder.f(14);
    addDouble12(builder, field12);
    addDouble10(builder, field10);
    addLong9(builder, field9);
    addDouble8(builder, field8);
    addLong7(builder, field7);
    addLong4(builder, field4);
    addDouble3(builder, field3);
    addDouble2(builder, field2);
    addDouble1(builder, field1);
    addDouble0(builder, field0);
    addInt13(builder, field13);
    addInt11(builder, field11);
    addInt6(builder, field6);
    addInt5(builder, field5);
    return endTable(builder);
  }

  public static void addDouble0(a builder, double value) {
    builder.a(0, value, 0.0);
  }

  public static void addDouble1(a builder, double value) {
    builder.a(1, value, 0.0);
  }

  public static void addDouble2(a builder, double value) {
    builder.a(2, value, 0.0);
  }

  public static void addDouble3(a builder, double value) {
    builder.a(3, value, 0.0);
  }

  /**
   * Longs in slots 4, 7 and 9 have the same width as the doubles, so writeRecord interleaves them
   * with the doubles in plain descending index order.
   */
  public static void addLong4(a builder, long value) {
    builder.a(4, value, 0L);
  }

  public static void addInt5(a builder, int value) {
    builder.b(5, value, 0);
  }

  public static void addInt6(a builder, int value) {
    builder.b(6, value, 0);
  }

  public static void addLong7(a builder, long value) {
    builder.a(7, value, 0L);
  }

  public static void addDouble8(a builder, double value) {
    builder.a(8, value, 0.0);
  }

  public static void addLong9(a builder, long value) {
    builder.a(9, value, 0L);
  }

  public static void addDouble10(a builder, double value) {
    builder.a(10, value, 0.0);
  }

  public static void addInt11(a builder, int value) {
    builder.b(11, value, 0);
  }

  public static void addDouble12(a builder, double value) {
    builder.a(12, value, 0.0);
  }

  /**
   * Only slot 13 goes through builder.c; the int slots 5, 6 and 11 use builder.b.
   */
  public static void addInt13(a builder, int value) {
    builder.c(13, value, 0);
  }

  /**
   * Returns builder.e(), which writeRecord passes straight back to its caller.
   */
  public static int endTable(a builder) {
    return builder.e();
  }
}
