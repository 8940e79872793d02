// Stand-in for the obfuscated FlatBuffers table base "com.a.a.b" of the closed library.
package com.a.a;

import com.google.flatbuffers.Table;

public class b extends Table {
}
