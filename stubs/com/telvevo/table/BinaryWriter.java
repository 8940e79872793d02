// Stand-in for the obfuscated FlatBuffers builder name com.telvevo.table.BinaryWriter (see a).
package com.telvevo.table;

import java.nio.ByteBuffer;

public class BinaryWriter extends a {
    public BinaryWriter() {
    }

    public BinaryWriter(ByteBuffer buffer) {
        super(buffer);
    }

    public int writeString(CharSequence s) {
        return createString(s);
    }
}
