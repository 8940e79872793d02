package com.amap.icecream.gather.encoding;

/**
 * Builds a two-field table: an int in slot 1 and a byte in slot 0.
 */
public final class RecordEncoder extends com.a.a.b {

    /**
     * Writes the int (slot 1) before the byte (slot 0) and returns whatever encodedSize reports
     * once both are in.
     */
    public static int encodeRecord(final com.a.a.a writer, final byte b, final int i) {
        writer.f(2);
        writeIntField(writer, i);
        writeByteField(writer, b);
        return encodedSize(writer);
    }

    public static void writeByteField(final com.a.a.a writer, final byte b) {
        writer.a(0, b, 0);
    }

    public static void writeIntField(final com.a.a.a writer, final int i) {
        writer.c(1, i, 0);
    }

    public static int encodedSize(final com.a.a.a writer) {
        return writer.e();
    }
}
