// Stand-in for the obfuscated FlatBuffers builder com.a.a.a: the same builder as
// com.telvevo.table.a (short names) and BinaryWriter, so instances pass to writers of all three.
package com.a.a;

import com.telvevo.table.BinaryWriter;

import java.nio.ByteBuffer;

public class a extends BinaryWriter {
    public a() {
    }

    public a(ByteBuffer buffer) {
        super(buffer);
    }
}
