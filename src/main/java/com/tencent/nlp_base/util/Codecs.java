/*
 * Byte and string helpers: an MD5 hex digest of a string, plus zlib-format compression and
 * decompression of byte arrays through java.util.zip streams. Failures are swallowed: md5 falls
 * back to the input string, and deflate and inflate return null.
 */
package com.tencent.nlp_base.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.eclipse.jdt.annotation.Nullable;

public final class Codecs {
    public static String md5(String keyStr) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Uses the platform default charset, so the bytes hashed depend on that default.
            digest.update(keyStr.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder md5 = new StringBuilder();
            for (byte b : messageDigest) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, so it prints as
                // "ff" rather than a sign-extended int.
                md5.append(Integer.toHexString(b & 0xFF)).append("");
            }
            return md5.toString();
        } catch (Exception e) {

        }
        return keyStr;
    }


    public static byte[] deflate(byte[] data) {
        if (data == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(bos);
        try {
            deflater.write(data, 0, data.length);
            // finish writes the remaining compressed data and the stream trailer; without it bos
            // could hold an incomplete stream.
            deflater.finish();
            deflater.flush();
            deflater.close();
        } catch (Exception e) {
            return null;
        }

        return bos.toByteArray();
    }

    @Nullable
    public static byte[] inflate(byte[] data) {
        if (data == null) {
            return null;
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        InflaterInputStream inflaterStream = new InflaterInputStream(bis);
        final byte[] buffer = new byte[1024];
        byte[] inflated = new byte[0];
        while (true) {
            try {
                // Reads up to 1024 bytes per pass and grows the result by copying. The loop stops
                // when read returns -1 at the end of the stream, and corrupt input throws, which
                // yields null.
                int read = inflaterStream.read(buffer);
                if (read > 0) {
                    byte[] toSave = inflated;
                    inflated = new byte[toSave.length + read];
                    System.arraycopy(toSave, 0, inflated, 0, toSave.length);
                    System.arraycopy(buffer, 0, inflated, toSave.length, read);
                }
                if (read <= 0) {
                    break;
                }
            } catch (Exception e) {
                return null;
            }
        }
        try {
            bis.close();
            inflaterStream.close();
        } catch (IOException e) {
            return null;
        }
        return inflated;
    }
}
