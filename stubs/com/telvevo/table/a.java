// Stand-in for the obfuscated FlatBuffers builder com.telvevo.table.a: flatbuffers-java's
// FlatBufferBuilder with the short method names the writers call. BinaryWriter and com.a.a.a
// extend it, so one builder instance serves writers typed with any of the three names.
package com.telvevo.table;

import com.google.flatbuffers.FlatBufferBuilder;

import java.nio.ByteBuffer;

public class a extends FlatBufferBuilder {
    public a() {
    }

    public a(ByteBuffer buffer) {
        super(buffer);
    }

    public a a(ByteBuffer buffer) {
        init(buffer, HeapByteBufferFactory.INSTANCE);
        return this;
    }

    public int a(CharSequence s) {
        return createString(s);
    }

    public void f(int fields) {
        startTable(fields);
    }

    public int e() {
        return endTable();
    }

    public void a(int slot, byte x, int d) {
        addByte(slot, x, d);
    }

    public void a(int slot, long x, long d) {
        addLong(slot, x, d);
    }

    public void a(int slot, float x, double d) {
        addFloat(slot, x, d);
    }

    public void a(int slot, double x, double d) {
        addDouble(slot, x, d);
    }

    public void b(int slot, int x, int d) {
        addInt(slot, x, d);
    }

    public void c(int slot, int x, int d) {
        addOffset(slot, x, d);
    }

    public void a(int elemSize, int count, int alignment) {
        startVector(elemSize, count, alignment);
    }

    public void b(byte x) {
        addByte(x);
    }

    public void d(int x) {
        addInt(x);
    }

    public void e(int offset) {
        addOffset(offset);
    }

    public int b() {
        return endVector();
    }

    public void h(int root) {
        finish(root);
    }

    public byte[] f() {
        return sizedByteArray();
    }
}
