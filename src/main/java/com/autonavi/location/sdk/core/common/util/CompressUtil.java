/*
 * Gzip helpers over whole in-memory arrays. Both throw IOException, and decompress also throws
 * when the input is not gzip data.
 */
package com.autonavi.location.sdk.core.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip of request and response bodies.
 */
public final class CompressUtil {
    private CompressUtil() {
    }

    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data);
        }
        // The array is read only after the try block has closed the stream, which writes the gzip
        // trailer; read earlier, the output would be incomplete.
        return out.toByteArray();
    }

    public static byte[] decompress(byte[] data) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return in.readAllBytes();
        }
    }
}
