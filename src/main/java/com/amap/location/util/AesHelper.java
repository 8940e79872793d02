/*
 * Encrypts bytes with AES in CBC mode with PKCS5 padding, deriving the key from a seed string and
 * the IV from an embedded encoded constant. buildKey pads or cuts the seed to 16 characters.
 * sha1Hex then turns that into the first 16 lowercase hex characters of its SHA-1 digest, whose
 * bytes form a 16-byte AES-128 key.
 */
package com.amap.location.util;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption helper.
 */
public class AesHelper {
    /**
     * encrypt the data use the key
     *
     * @param seed the key
     * @param data the data
     * @return the encrypt data
     */
    public static byte[] encrypt(String seed, byte[] data) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // buildKey always hands sha1Hex exactly 16 characters, so its null return is never reached
        // from here.
        byte[] raw = buildKey(seed);
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(loadIv());
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
        byte[] encrypted = cipher.doFinal(data);
        return encrypted;
    }

    public static byte[] buildKey(String seed) throws NoSuchAlgorithmException {
        if (seed == null) {
            seed = "";
        }
        StringBuilder buf = new StringBuilder(16);
        buf.append(seed);
        // Short seeds are right-padded with '0' and long ones cut, e.g. "abc" becomes
        // "abc0000000000000".
        while (buf.length() < 16) {
            buf.append("0");
        }
        if (buf.length() > 16) {
            buf.setLength(16);
        }
        return sha1Hex(buf.toString());
    }

    // The IV is kept as reversed, Base64 encoded, comma-separated byte values.
    private static byte[] loadIv() {
        // The string is reversed, split on commas and parsed to bytes, then Base64-decoded with
        // flag 2; the resulting text is reversed, split and parsed again to give the IV bytes.
        StringBuffer sb = new StringBuffer("16,16,18,77,15,911,121,77,121,911,38,77,911,99,86,67,611,96,48,77,84,911,38,67,021,301,86,67,611,98,48,77,511,77,48,97,511,58,48,97,511,84,501,87,511,96,48,77,221,911,38,77,121,37,86,67,25,301,86,67,021,96,86,67,021,701,86,67,35,56,86,67,611,37,221,87");
        String[] strs = sb.reverse().toString().split(",");
        byte[] bs = new byte[strs.length];
        for (int i = 0; i < strs.length; i++) {
            bs[i] = Byte.parseByte(strs[i]);
        }
        bs = Base64.decode(bs, 2);
        String myStr = new String(bs);
        sb = new StringBuffer(myStr);
        strs = sb.reverse().toString().split(",");
        bs = new byte[strs.length];
        for (int i = 0; i < strs.length; i++) {
            bs[i] = Byte.parseByte(strs[i]);
        }
        return bs;
    }

    private static byte[] sha1Hex(String message)
            throws NoSuchAlgorithmException {
        if (message == null || "".equals(message)) {
            return null;
        }
        MessageDigest md = MessageDigest.getInstance("SHA1");
        md.update(message.getBytes());
        byte[] digest = md.digest();
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            // Negative bytes are shifted by 256, and values below 16 get a leading zero, so each
            // byte yields exactly two hex characters; e.g. -1 becomes 255, written "ff".
            int value = b;
            if (value < 0) {
                value += 256;
            }
            if (value < 16) {
                builder.append("0");
            }
            builder.append(Integer.toHexString(value));
        }
        // A SHA-1 digest gives 40 hex characters; only the first 16 are kept, and their bytes in
        // the default charset become the key.
        if (builder.length() > 16) {
            builder.setLength(16);
        }
        return builder.toString().getBytes();
    }
}
