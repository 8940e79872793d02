// Stand-in for the obfuscated FlatBuffers table base com.a.a.b: flatbuffers-java's Table.
package com.a.a;

public class b extends com.telvevo.table.b {
}
