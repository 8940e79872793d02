// Stand-in for the obfuscated FlatBuffers table base com.telvevo.table.b: flatbuffers-java's Table.
package com.telvevo.table;

import com.google.flatbuffers.Table;

public class b extends Table {
}
