/*
 * Encrypts text with AES in CBC mode with PKCS5 padding and returns it as single-line Base64.
 * encryptToBase64 turns the string into UTF-8 bytes and passes them, with the class's static key
 * and a fixed 16-byte IV, to encryptAes. It then strips line breaks from the Base64 output.
 * Whenever the key is unset or any step throws, it returns null, so callers must handle null.
 */
package com.xiaomi.location.common.log;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
  /**
   * Simple AES-CBC encrypt tool
   */
  private AesUtil() {
  }

  private final static String TAG = "a";
  private static String keyText = null;
  private static byte[] key = null;

  /**
   * The key must be 16, 24 or 32 bytes and the IV 16 bytes, else init throws; output is the input
   * rounded up to the next multiple of 16, e.g. 20 bytes give 32, and 16 bytes also give 32
   * because a full padding block is added.
   */
  public static final byte[] encryptAes(byte[] rawData, byte[] key,
      byte[] initializationVector) throws InvalidAlgorithmParameterException,
      InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
      IllegalBlockSizeException, NoSuchPaddingException {
    // Wrap the initialization vector
    AlgorithmParameterSpec sPec = new IvParameterSpec(initializationVector);
    // Create a concrete AES secret key from the raw bytes
    SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
    // Create a concrete cipher
    final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    // Configure it to encrypt data in CBC mode
    cipher.init(Cipher.ENCRYPT_MODE, skeySpec, sPec);
    // Encrypt the data
    byte[] encryptedData = cipher.doFinal(rawData);

    return encryptedData;
  }

  /**
   * Calls AesUtil.encryptAes().
   */
  public final static String encryptToBase64(String nmea) {
    final byte[] initializationVector = new byte[]{
        '0', '0', '0', '0',
        '0', '0', '0', '0',
        '0', '0', '0', '0',
        '0', '0', '0', '0',
    };

    byte[] encryptedData;
    try {
      String base64 = null;
      byte[] raw = nmea.getBytes("UTF-8");
      // With no key loaded the method returns null before any cipher work.
      if (key == null) {
        return null;
      }
      encryptedData = encryptAes(raw, key, initializationVector);
      // Base64.DEFAULT wraps lines and ends with a newline; the next step removes them so the
      // result fits on one log line.
      base64 = Base64.encodeToString(encryptedData, Base64.DEFAULT);

      // Remove newlines added by Base64.encodeToString()
      base64 = base64.replace("\n", "").replace("\r", "");

      return base64;
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

}
