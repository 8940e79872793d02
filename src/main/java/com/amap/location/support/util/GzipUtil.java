/*
 * Compresses and inflates whole byte arrays in memory with GZIP streams; null or empty input is
 * logged and returns null instead of an empty array.
 */
package com.amap.location.support.util;

import com.amap.location.support.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

    public static byte[] compress(byte[] body) throws IOException {
        byte[] compressData = null;
        ByteArrayOutputStream bos = null;
        GZIPOutputStream os = null;
        // An IOException from writing propagates after the finally block closes both streams.
        if(body != null && body.length != 0) {
            try {
                bos = new ByteArrayOutputStream();
                os = new GZIPOutputStream(bos);
                os.write(body);
                // finish writes the GZIP trailer before the bytes are taken; without it
                // toByteArray would miss the end of the stream.
                os.finish();
                compressData = bos.toByteArray();
            } finally {
                StreamUtil.close(bos);
                StreamUtil.close(os);
            }
            return compressData;
        } else {
            Logger.debug("GZipUtils", "compress input bytes is null");
            compressData = null;
            return compressData;
        }
    }

    public static byte[] decompress(byte[] bytes) throws IOException {
        byte[] unCompressData = null;
        ByteArrayInputStream bis = null;
        GZIPInputStream is = null;
        ByteArrayOutputStream out = null;
        if(bytes != null && bytes.length != 0) {
            try {
                bis = new ByteArrayInputStream(bytes);
                is = new GZIPInputStream(bis);
                out = new ByteArrayOutputStream();
                // Only errors raised while the GZIPInputStream is built, which reads the header,
                // reach the caller as IOException; failures during copying are caught and reported
                // inside StreamUtil.copy.
                StreamUtil.copy(is, out);
                out.flush();
                unCompressData = out.toByteArray();
            } finally {
                StreamUtil.close(bis);
                StreamUtil.close(is);
                StreamUtil.close(out);
            }
            return unCompressData;
        } else {
            Logger.debug("GZipUtils", "decompress input bytes is null");
            unCompressData = null;
            return unCompressData;
        }
    }

}
