/*
 * Decrypts Base64 text that was encrypted with AES/CBC/PKCS5 padding back into a UTF-8 string. It
 * uses one shared instance whose key, IV and Cipher are set up once from the '|'-separated string
 * returned by Jni.getldkaiv(). The holder class delays construction until getInstance is first
 * called, and class initialization ensures that construction runs only once. Every decrypt call
 * re-initializes the same Cipher object before using it.
 */
package com.baidu.location.crypto;

import android.util.Base64;

import com.baidu.location.Jni;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LocationEncryptUtil {

    private static final String TAG = "LocationEncryptUtil";

    private Cipher cipher;
    private IvParameterSpec iv;
    private SecretKeySpec key;

    /**
     * Stays false if the native string is null, has no '|', or setup throws, and in that case
     * decrypt returns null without touching the cipher.
     */
    private boolean initialized = false;

    private static class InstanceHolder {
        private static LocationEncryptUtil INSTANCE = new LocationEncryptUtil();

    }

    private LocationEncryptUtil() {
        try {

            String ldkaiv = Jni.getldkaiv();

            if (ldkaiv != null && ldkaiv.contains("|")) {
                String[] keyandiv = ldkaiv.split("\\|");
                iv = new IvParameterSpec(keyandiv[1].getBytes("UTF-8"));
                key = new SecretKeySpec(keyandiv[0].getBytes("UTF-8"), "AES");
                // PKCS5 padding is removed by doFinal, so no trimming is needed after decryption,
                // unlike the zero-padded scheme.
                cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
                initialized = true;
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static LocationEncryptUtil getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 解密
     */
    public String decrypt(String cipherText) {

        if (!initialized) return null;

        try {
            // Re-initializing on every call resets the cipher's state, and a key or IV of invalid
            // length fails here and ends as null.
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byte[] original = cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT));
            String originalString = new String(original, "UTF-8");
            return originalString;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
