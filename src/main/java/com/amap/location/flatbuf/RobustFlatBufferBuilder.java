/*
 * Overrides the string-writing method a: when super.a throws, it logs the text (or "null") with
 * the error and returns super.a of an empty string instead.
 */
package com.amap.location.flatbuf;

import com.amap.location.support.log.Logger;

import java.nio.ByteBuffer;

public class RobustFlatBufferBuilder extends com.a.a.a {

  RobustFlatBufferBuilder(ByteBuffer buf) {
    super(buf);
  }

  @Override
  public int a(CharSequence s) {
    try {
      return super.a(s);
    } catch (Throwable e) {
      Logger.debugWithThrowable("RobustFlatBufferBuilder",
          s == null ? "null" : s.toString(), e);
    }
    return super.a("");
  }
}
