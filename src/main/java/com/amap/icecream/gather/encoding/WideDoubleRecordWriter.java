/*
 * Writes a twenty-five-slot record in one call, mostly doubles with some longs, ints and one
 * float. writeRecord opens with builder.f(25) and adds every 8-byte double and long from slot 24
 * down to slot 1. It then adds the 4-byte ints and float from slot 18 down to slot 0 and returns
 * endTable's result. Each add passes a zero of its own kind as the third argument.
 */
package com.amap.icecream.gather.encoding;

import com.telvevo.table.a;
import com.telvevo.table.b;

public final class WideDoubleRecordWriter extends b {
  public static int writeRecord(a builder,int field0,double field1,double field2,
      double field3,float field4,long field5,double field6,double field7,
      double field8,int field9,int field10,int field11,double field12,
      double field13,long field14,long field15,double field16,int field17,
      int field18,double field19,double field20,double field21,double field22,
      double field23,double field24) {
    // Slots 0 through 24 make 25, and each slot gets exactly one add call below.
    builder.f(25);
    addDouble24(builder, field24);
    addDouble23(builder, field23);
    addDouble22(builder, field22);
    addDouble21(builder, field21);
    addDouble20(builder, field20);
    addDouble19(builder, field19);
    addDouble16(builder, field16);
    addLong15(builder, field15);
    addLong14(builder, field14);
    addDouble13(builder, field13);
    addDouble12(builder, field12);
    addDouble8(builder, field8);
    addDouble7(builder, field7);
    addDouble6(builder, field6);
    addLong5(builder, field5);
    addDouble3(builder, field3);
    addDouble2(builder, field2);
    addDouble1(builder, field1);
    addInt18(builder, field18);
    addInt17(builder, field17);
    addInt11(builder, field11);
    addInt10(builder, field10);
    addInt9(builder, field9);
    // The float in slot 4 is 4 bytes wide, so it falls in the second group with the ints, between
    // slot 9 and slot 0.
    addFloat4(builder, field4);
    addInt0(builder, field0);
    return endTable(builder);
  }

  /**
   * Slot 0 is an int, and writeRecord adds it last of all.
   */
  public static void addInt0(a builder, int value) {
    builder.b(0, value, 0);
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
   * As in the other float slots, the third argument is the double literal 0.0.
   */
  public static void addFloat4(a builder, float value) {
    builder.a(4, value, 0.0);
  }

  public static void addLong5(a builder, long value) {
    builder.a(5, value, 0L);
  }

  public static void addDouble6(a builder, double value) {
    builder.a(6, value, 0.0);
  }

  public static void addDouble7(a builder, double value) {
    builder.a(7, value, 0.0);
  }

  public static void addDouble8(a builder, double value) {
    builder.a(8, value, 0.0);
  }

  /**
   * Slot 9 is the one int slot sent through builder.c; slots 0, 10, 11, 17 and 18 use builder.b.
   */
  public static void addInt9(a builder, int value) {
    builder.c(9, value, 0);
  }

  public static void addInt10(a builder, int value) {
    builder.b(10, value, 0);
  }

  public static void addInt11(a builder, int value) {
    builder.b(11, value, 0);
  }

  public static void addDouble12(a builder, double value) {
    builder.a(12, value, 0.0);
  }

  public static void addDouble13(a builder, double value) {
    builder.a(13, value, 0.0);
  }

  /**
   * Slots 14 and 15 are longs among doubles of the same width, so they keep plain descending index
   * order in writeRecord.
   */
  public static void addLong14(a builder, long value) {
    builder.a(14, value, 0L);
  }

  public static void addLong15(a builder, long value) {
    builder.a(15, value, 0L);
  }

  public static void addDouble16(a builder, double value) {
    builder.a(16, value, 0.0);
  }

  public static void addInt17(a builder, int value) {
    builder.b(17, value, 0);
  }

  public static void addInt18(a builder, int value) {
    builder.b(18, value, 0);
  }

  public static void addDouble19(a builder, double value) {
    builder.a(19, value, 0.0);
  }

  public static void addDouble20(a builder, double value) {
    builder.a(20, value, 0.0);
  }

  public static void addDouble21(a builder, double value) {
    builder.a(21, value, 0.0);
  }

  public static void addDouble22(a builder, double value) {
    builder.a(22, value, 0.0);
  }

  public static void addDouble23(a builder, double value) {
    builder.a(23, value, 0.0);
  }

  public static void addDouble24(a builder, double value) {
    builder.a(24, value, 0.0);
  }

  /**
   * Returns builder.e() unchanged, and writeRecord gives back the same value.
   */
  public static int endTable(a builder) {
    return builder.e();
  }
}
