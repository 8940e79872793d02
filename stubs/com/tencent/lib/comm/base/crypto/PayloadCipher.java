// Stand-in for the closed payload cipher of the tencent tree's servers. The caller's key argument
// is a blanked placeholder, so the stand-in ciphers under the project's own key: AES/ECB/PKCS5Padding
// under the first 16 bytes of SHA-256 of KEY. The local server deciphers with decrypt().
package com.tencent.lib.comm.base.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class PayloadCipher {
    /** The project's own key. */
    private static final String KEY = "metoknlp-tencent-payload-key-1";

    private PayloadCipher() {
    }

    /** Returns the cipher text, or null when data is null or the cipher fails. */
    public static byte[] encrypt(byte[] data, String key) {
        return run(Cipher.ENCRYPT_MODE, data);
    }

    /** Returns the plain text, or null when data is null or not ciphered under the key. */
    public static byte[] decrypt(byte[] data, String key) {
        return run(Cipher.DECRYPT_MODE, data);
    }

    private static byte[] run(int mode, byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(KEY.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
