/*
 * Quiet stream helpers: close ignores null and swallows anything close throws, and copy pumps
 * input to output in 1 KB chunks.
 */
package com.amap.location.support.util;

import com.amap.location.support.log.Logger;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {

    public static void close(Closeable closeable) {
        if(closeable != null) {
            try {
                closeable.close();
            } catch (Throwable throwable) {
            }
        }

    }

    public static void copy(InputStream in, OutputStream out) {
        try {
            byte[] bytes = new byte[1024];

            int amount;
            // Loops until read returns -1; any Throwable is reported, not rethrown, and neither
            // stream is closed here.
            while((amount = in.read(bytes)) >= 0) {
                out.write(bytes, 0, amount);
            }

            out.flush();
        } catch (Throwable throwable) {
            Logger.reportError(throwable);
        }

    }
}
