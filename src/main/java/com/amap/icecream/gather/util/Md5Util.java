/*
 * Computes MD5 digests as uppercase hexadecimal and checks a file's contents against an expected
 * digest.
 */
package com.amap.icecream.gather.util;

import android.text.TextUtils;

import com.amap.location.support.log.Logger;
import com.amap.location.support.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * 完整性校验
     *
     * @param file 文件
     * @param md5  MD5的指纹
     * @return 文件的正确性 ，正确返回true
     */
    public static boolean checkFileMd5(File file, String md5) {
        // A null file or an empty expected digest fails at once. The whole file is copied into
        // memory in 4 KB reads, and the comparison is case-sensitive, so a lowercase digest never
        // matches.
        if (file == null || TextUtils.isEmpty(md5)) {
            return false;
        }
        ByteArrayOutputStream bos = null;
        FileInputStream fis = null;
        try {
            bos = new ByteArrayOutputStream(1024);
            fis = new FileInputStream(file);
            byte[] b = new byte[4 * 1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            return md5Hex(bos.toByteArray()).equals(md5);
        } catch (Throwable e) {
            Logger.error("MD5Util", "checkFileMD5 发生异常！" + e.getMessage());
            return false;
        } finally {
            StreamUtil.close(bos);
            StreamUtil.close(fis);
        }
    }

    public static String md5Hex(byte[] input) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {

        }

        // If MD5 is unavailable, the method returns an empty string instead of throwing.
        if (md5 == null) {
            return "";
        }

        byte[] bytes = md5.digest(input);
        StringBuilder md5Sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // %02X pads each byte to two digits and treats it as unsigned, so 10 gives 0A and -1
            // gives FF, and 16 bytes become 32 characters.
            md5Sb.append(String.format("%02X", bytes[i]));
        }
        return md5Sb.toString().toUpperCase();
    }
}
