// Stand-in for the obfuscated FlatBuffers builder "com.a.a.a" of the closed library: the short
// names forward to flatbuffers-java's FlatBufferBuilder.
package com.a.a;

import com.google.flatbuffers.FlatBufferBuilder;

import java.nio.ByteBuffer;

public class a extends FlatBufferBuilder {

    public a() {
        super();
    }

    public a(ByteBuffer buffer) {
        super(buffer);
    }

    public a a(ByteBuffer buffer) {
        init(buffer, new HeapByteBufferFactory());
        return this;
    }

    public int a(CharSequence s) {
        return createString(s);
    }

    public void f(int fields) {
        startTable(fields);
    }

    public void a(int field, byte x, int d) {
        addByte(field, x, d);
    }

    public void c(int field, int offset, int d) {
        addOffset(field, offset, d);
    }

    public void a(int field, long x, long d) {
        addLong(field, x, d);
    }

    public int e() {
        return endTable();
    }

    public void h(int root) {
        finish(root);
    }

    public byte[] f() {
        return sizedByteArray();
    }
}
