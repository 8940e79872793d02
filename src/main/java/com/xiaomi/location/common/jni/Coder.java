/*
 * Provides the AES, HMAC and Base64 helpers that the rest of the code calls. The text methods
 * chain textKey, aes and Base64: encrypt turns UTF-8 text into Base64 cipher text, and decrypt
 * reverses the chain. aesEncrypt and aesDecrypt take a raw key and a transformation, for callers
 * such as LocationInfoCollector. getToken signs a request, while decode and base64Decode only read
 * a system property.
 */
package com.xiaomi.location.common.jni;

import android.content.Context;

import com.xiaomi.location.common.util.SystemPropertyUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Crypto of the app's server protocol and local caches, in plain Java. Text ciphers are
 * AES/ECB/PKCS5Padding under the first 16 bytes of SHA-256 of the key text, carried as Base64,
 * so the same text and key always give the same cipher text. No method throws: failures give
 * null.
 */
public class Coder {
    /** The project's own key for the server protocol. */
    private static final String DEFAULT_KEY = "metoknlp-protocol-key-1";
    /**
     * Name of the system property that decode reads. An unset property gives the default passed to
     * SystemPropertyUtils.get.
     */
    private static final String SERVER_URL = "persist.sys.metoknlp.server_url";

    /**
     * Nothing to load: the coder needs no native library.
     */
    public static void init(Context context) {
    }

    public static String encryptWithDefaultKey(String text) {
        return encryptWithKey(DEFAULT_KEY, text);
    }

    public static String decryptWithDefaultKey(String text) {
        return decryptWithKey(DEFAULT_KEY, text);
    }

    public static String encryptWithKey(String key, String text) {
        // Null text gives null without touching the cipher. A failed key or cipher also ends in
        // null through aes.
        byte[] out = text == null ? null
                : aesEncrypt(textKey(key), "AES/ECB/PKCS5Padding", text.getBytes(StandardCharsets.UTF_8));
        return out == null ? null : base64Encode(out);
    }

    public static String decryptWithKey(String key, String text) {
        // Null or malformed Base64 makes base64DecodeBytes give null, which makes aes fail and
        // return null, so bad input never throws.
        byte[] out = aesDecrypt(textKey(key), "AES/ECB/PKCS5Padding", base64DecodeBytes(text));
        return out == null ? null : new String(out, StandardCharsets.UTF_8);
    }

    /**
     * The signed query that follows the request path: "?appid=...&sign=..." where sign is the hex
     * HMAC-SHA256 under key of method, appid and data, joined by newlines.
     */
    public static String getToken(String key, String appid, String method, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // With method POST, appid a and data d, the bytes of "POST\na\nd" are signed, and the
            // 32-byte MAC becomes 64 hex characters.
            byte[] sign = mac.doFinal((method + "\n" + appid + "\n" + data).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : sign) {
                // %02x on a negative byte prints its unsigned value, so -1 gives "ff".
                hex.append(String.format("%02x", b));
            }
            // Only appid is URL-encoded, since the hex sign uses only characters that need no
            // encoding.
            return "?appid=" + URLEncoder.encode(appid, "UTF-8") + "&sign=" + hex;
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] aesEncrypt(byte[] key, String transformation, byte[] data) {
        return aes(Cipher.ENCRYPT_MODE, key, transformation, data);
    }

    public static byte[] aesDecrypt(byte[] key, String transformation, byte[] data) {
        return aes(Cipher.DECRYPT_MODE, key, transformation, data);
    }

    private static byte[] aes(int mode, byte[] key, String transformation, byte[] data) {
        try {
            // A bad transformation, a null key, a key that is not 16, 24 or 32 bytes, or bad
            // padding on decrypt all end in the catch and give null.
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] textKey(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            // Cuts the 32-byte digest down to 16 bytes, which makes an AES-128 key. A null key
            // text ends in the catch and gives null.
            return Arrays.copyOf(digest, 16);
        } catch (Exception e) {
            return null;
        }
    }

    public static String base64Encode(byte[] data) {
        // Uses the standard Base64 alphabet with padding and no line breaks.
        return data == null ? null : Base64.getEncoder().encodeToString(data);
    }

    public static byte[] base64DecodeBytes(String text) {
        try {
            // Null or non-Base64 text gives null instead of throwing.
            return Base64.getDecoder().decode(text);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Used only on the code's encoded host literals: gives the server base URL setting, whatever
     * the argument.
     */
    public static String decode(String encoded) {
        return SystemPropertyUtils.get(SERVER_URL, "");
    }

    /**
     * Gives the same result as decode, the server base URL setting.
     */
    public static String base64Decode(String encoded) {
        return decode(encoded);
    }
}
