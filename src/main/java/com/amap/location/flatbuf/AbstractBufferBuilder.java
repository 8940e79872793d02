/*
 * Owns one little-endian ByteBuffer whose size each subclass fixes, plus a RobustFlatBufferBuilder
 * over it; reset hands that same buffer to builder.a and returns this.
 */
package com.amap.location.flatbuf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class AbstractBufferBuilder {
  private ByteBuffer buffer;
  RobustFlatBufferBuilder builder;

  AbstractBufferBuilder(int bufferSize) {
    this.buffer = ByteBuffer.allocate(bufferSize);
    this.buffer.order(ByteOrder.LITTLE_ENDIAN);
    this.builder = new RobustFlatBufferBuilder(buffer);
  }

  public AbstractBufferBuilder reset() {
    builder.a(buffer);
    return this;
  }
}
