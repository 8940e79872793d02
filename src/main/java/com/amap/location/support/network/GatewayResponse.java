/*
 * Carries a reply's status, error code, multi-valued headers, body stream or bytes and any
 * failure, and reads a body stream into a byte array, unzipping it when Content-Encoding mentions
 * gzip.
 */
package com.amap.location.support.network;

import com.amap.location.support.log.Logger;
import com.amap.location.support.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class GatewayResponse {
    public int statusCode;
    public int errorCode;
    public Map<String, List<String>> headers;
    public InputStream inputStream;
    public byte[] bodyBytes;
    public Exception exception;

    /**
     * Returns the last value when a header repeats, and null when headers are null or the name is
     * absent or has an empty list.
     */
    public String getHeader(String name) {
        List<String> list = this.headers == null ? null : this.headers.get(name);
        if (list != null && !list.isEmpty()) {
            return list.get(list.size() - 1);
        }
        return null;
    }

    public byte[] readBody(InputStream input, boolean gzipEnabled) {
        InputStream realInput = input;
        if (input != null) {
            // Unzipping needs both the flag and a header map; GZIPInputStream reads the gzip
            // header in its constructor, so an IOException there keeps the raw stream.
            if (gzipEnabled && this.headers != null) {
                String encoding = getHeader("Content-Encoding");
                if (encoding != null && encoding.contains("gzip")) {
                    try {
                        realInput = new GZIPInputStream(realInput);
                    } catch (IOException e) {
                        Logger.reportError(e);
                    }
                }
            }

            BufferedInputStream bis = new BufferedInputStream(realInput);
            byte[] buf = new byte[512];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Reads 512-byte chunks until end of stream; an IOException discards what was read and
            // the method returns null.
            try {
                while (true) {
                    int read = bis.read(buf);
                    if (read == -1) {
                        return baos.toByteArray();
                    }
                    baos.write(buf, 0, read);
                }
            } catch (IOException e) {
                Logger.reportError(e);
            } finally {
                // The buffered wrapper goes to StreamUtil.close after success or failure; the
                // bytes are returned, not stored in bodyBytes.
                StreamUtil.close(bis);
            }
        }
        return null;
    }
}
