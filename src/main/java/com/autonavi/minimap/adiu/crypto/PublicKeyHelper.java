/*
 * Turns a Base64 X.509-encoded RSA public key into a PublicKey, then encrypts a byte array with
 * that key as one PKCS#1 v1.5 block. getPublicKey supplies the key that encrypt takes.
 */
package com.autonavi.minimap.adiu.crypto;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with a Base64 X.509 public key.
 */
public final class PublicKeyHelper {
    private PublicKeyHelper() {
    }

    public static PublicKey getPublicKey(String base64Key) throws GeneralSecurityException {
        // Base64.DEFAULT tolerates line breaks, so key text that was split into lines still
        // decodes.
        byte[] encoded = Base64.decode(base64Key, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    public static byte[] encrypt(byte[] data, PublicKey key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // This is a single doFinal, so with PKCS#1 padding the data may be at most the key size in
        // bytes minus 11. For example, a 2048-bit key takes at most 245 bytes, and longer data
        // throws.
        return cipher.doFinal(data);
    }
}
