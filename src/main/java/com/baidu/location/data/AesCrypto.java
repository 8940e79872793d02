/*
 * Encrypts and decrypts strings with one AES/CBC/PKCS5 cipher whose key and IV come from the
 * string returned by Jni.getMonsterKey, split at "|". The holder class builds the single instance
 * lazily on the first getInstance call. encrypt and decrypt carry the ciphertext as Base64 text,
 * while encryptToString and decryptFromString carry it as hex through HexUtil. When setup fails,
 * initialized stays false and every method returns null.
 */
package com.baidu.location.data;

import android.util.Base64;

import com.baidu.location.Jni;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    /**
     * Set only after the key, IV and cipher have all been built; every public method checks it
     * before touching them.
     */
    private boolean initialized = false;
    Cipher cipher;
    IvParameterSpec ivSpec;
    SecretKeySpec keySpec;

    private AesCrypto() {
        try {
            String key = Jni.getMonsterKey();
            // The first part of the split becomes the key bytes and the second part becomes the
            // IV. A null key, or one without "|", leaves the object uninitialized.
            if (key != null && key.contains("|")) {
                String[] key_iv = key.split("\\|");
                ivSpec = new IvParameterSpec(key_iv[1].getBytes("UTF-8"));
                keySpec = new SecretKeySpec(key_iv[0].getBytes("UTF-8"), "AES");
                cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
                initialized = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AesCrypto getInstance() {
        return CryptoHolder.instance;
    }

    public String encrypt(String strToEncrypt) {
        if (!initialized) return null;
        try {
            // Re-initializing before every call restarts CBC from the stored IV, so no earlier
            // call affects this one.
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            String base64EncryptedString = Base64.encodeToString(cipher.doFinal(strToEncrypt.getBytes()), Base64.DEFAULT);
            return base64EncryptedString;
        } catch (Exception e) {
            DebugLog.logError(e);
        }
        return null;
    }

    public String decrypt(String strToDecrypt) {
        if (!initialized) return null;
        try {
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] base64EncryptedData = Base64.decode(strToDecrypt, Base64.DEFAULT);
            // A wrong key, bad padding or input that is not Base64 throws here, and the method
            // then returns null.
            byte[] decryptedData = cipher.doFinal(base64EncryptedData);
            String decryptedString = new String(decryptedData);
            return decryptedString;
        } catch (Exception e) {
            DebugLog.logError(e);
        }
        return null;
    }

    public String encryptToString(String strToEncrypt) {
        if (!initialized) return null;
        try {
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] data = cipher.doFinal(strToEncrypt.getBytes());
            String str = HexUtil.encode(data, "utf-8");
            return str;
        } catch (Exception e) {
            DebugLog.logError(e);
        }
        return null;
    }

    public String decryptFromString(String strToDecrypt) {
        if (!initialized) return null;
        try {
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] source = HexUtil.decode(strToDecrypt.getBytes());
            // HexUtil.decode can return null for input it cannot read, and that case also returns
            // null.
            if (source != null) {
                byte[] dst = cipher.doFinal(source);
                String str = new String(dst);
                return str;
            }

        } catch (Exception e) {
            DebugLog.logError(e);
        }
        return null;
    }

    /**
     * The JVM loads this class on the first getInstance call, so the constructor runs once,
     * lazily, under its class-initialization guarantee.
     */
    private static class CryptoHolder {
        private static AesCrypto instance = new AesCrypto();
    }
}
