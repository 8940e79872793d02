/*
 * Small IO helpers: quiet closing, and reading a file or stream fully into a UTF-8 decoded string.
 */
package com.amap.icecream.gather.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class IoUtils {
    /**
     * Closes 'closeable', ignoring any checked exceptions. Does nothing if
     * 'closeable' is null.
     */
    public static void closeQuietly(Closeable closeable) {
        // Catches every Throwable, unchecked ones included, so a failing close never propagates.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
            }
        }
    }
    /**
     * 读取文件的内容
     */
    public static String readFile(File file) {
        FileInputStream is= null;
        // Any IOException, such as a missing file, yields null, and the finally block closes the
        // stream on every path.
        try {
            is= new FileInputStream(file);
            return readStream(is);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(is);
        }
    }
    
    /**
     * 读取流的内容
     */
    public static String readStream(InputStream is) throws IOException {
        // The stream is not closed here; the caller owns it. Data is decoded in chunks of up to
        // 1024 chars until read returns -1.
        InputStreamReader inputStreamReader= new InputStreamReader(is, "utf-8");
        StringBuilder buf= new StringBuilder();
        //notice: use 1K to store readed data.
        char[] buffer= new char[1024];
        while (true) {
            int len= inputStreamReader.read(buffer);
            if (len< 0) {
                break;
            }
            buf.append(buffer, 0, len);
        }
        return buf.toString();
    }
}
