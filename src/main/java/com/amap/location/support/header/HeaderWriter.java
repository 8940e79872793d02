/*
 * Static helpers that fill a 13-slot header on a com.a.a.a writer. Each write method passes its
 * fixed slot number from 0 to 12, the value, and a 0 third argument. Byte slots 0 and 3 and long
 * slot 8 use writer.a overloads, while every other slot uses writer.c. A header is opened by
 * begin, which calls writer.f(13), filled through the write methods, and closed by finish, which
 * returns writer.e().
 */
package com.amap.location.support.header;

public final class HeaderWriter extends com.a.a.b {
    /**
     * Writes all thirteen slots unconditionally, timestamp first and sdkType last, whereas
     * HeaderBuilder skips absent strings; the order of calls does not change the slot numbers,
     * which are fixed in each method.
     */
    static public int writeHeader(com.a.a.a writer, byte sdkType, int productId, int productVersion, byte flags, int productSsidLength, int androidIdLength, int modelLength, int brandLength, long timestamp, int OSVersionLength, int regionLength, int localeLength, int sequenceLength) {
        // the header table has 13 fields
        writer.f(13);
        writeTimestamp(writer, timestamp);
        writeSequence(writer, sequenceLength);
        writeLocaleLength(writer, localeLength);
        writeRegionLength(writer, regionLength);
        writeOsVersionLength(writer, OSVersionLength);
        writeBrandLength(writer, brandLength);
        writeModelLength(writer, modelLength);
        writeAndroidIdLength(writer, androidIdLength);
        writeSsidLength(writer, productSsidLength);
        writeProductVersion(writer, productVersion);
        writeProductId(writer, productId);
        writeFlags(writer, flags);
        writeSdkType(writer, sdkType);
        return finish(writer);
    }

    /**
     * Same call as the first step of writeHeader; HeaderBuilder calls it only after every string
     * has gone through writer.a.
     */
    static public void begin(com.a.a.a writer) {
        writer.f(13);
    }

    static public void writeSdkType(com.a.a.a writer, byte sdkType) {
        writer.a(0, sdkType, 0);
    }

    static public void writeProductId(com.a.a.a writer, int productId) {
        writer.c(1, productId, 0);
    }

    static public void writeProductVersion(com.a.a.a writer, int productVersion) {
        writer.c(2, productVersion, 0);
    }

    static public void writeFlags(com.a.a.a writer, byte flags) {
        writer.a(3, flags, 0);
    }

    static public void writeSsidLength(com.a.a.a writer, int productSsidLength) {
        writer.c(4, productSsidLength, 0);
    }

    static public void writeAndroidIdLength(com.a.a.a writer, int androidIdLength) {
        writer.c(5, androidIdLength, 0);
    }

    static public void writeModelLength(com.a.a.a writer, int modelLength) {
        writer.c(6, modelLength, 0);
    }

    static public void writeBrandLength(com.a.a.a writer, int brandLength) {
        writer.c(7, brandLength, 0);
    }

    static public void writeTimestamp(com.a.a.a writer, long timestamp) {
        writer.a(8, timestamp, 0L);
    }

    static public void writeOsVersionLength(com.a.a.a writer, int OSVersionLength) {
        writer.c(9, OSVersionLength, 0);
    }

    static public void writeRegionLength(com.a.a.a writer, int regionLength) {
        writer.c(10, regionLength, 0);
    }

    static public void writeLocaleLength(com.a.a.a writer, int localeLength) {
        writer.c(11, localeLength, 0);
    }

    static public void writeSequence(com.a.a.a writer, int sequenceLength) {
        writer.c(12, sequenceLength, 0);
    }

    static public int finish(com.a.a.a writer) {
        return writer.e();
    }
}
