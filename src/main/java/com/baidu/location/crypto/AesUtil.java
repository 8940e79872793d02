/*
 * Encrypts and decrypts strings with AES in CBC mode without built-in padding, using a key and IV
 * taken from the string returned by Jni.getRGCKey(), where the key is the text before the first
 * '|' and the IV the text after it. encrypt zero-pads the plaintext to whole 16-byte blocks and
 * returns Base64, and decrypt reverses this and trims the padding away.
 */
package com.baidu.location.crypto;

import android.util.Base64;

import com.baidu.location.Jni;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密解密算法
 */
public class AesUtil {

	/**
	 * 加密
	 */
    public  static  String encrypt(String plainText)  throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException
    {
		String keyStr = Jni.getRGCKey();
		if (keyStr == null || !keyStr.contains("|")) {
			return null;
		}

		String[] keyandiv = keyStr.split("\\|");
		// The cipher's init only accepts a UTF-8 IV of exactly 16 bytes and a key of 16, 24 or 32
		// bytes; any other length throws from init.
		IvParameterSpec ivParameterSpec = new IvParameterSpec(keyandiv[1].getBytes("UTF-8"));
		SecretKeySpec secretKeySpec = new SecretKeySpec(keyandiv[0].getBytes("UTF-8"), "AES");
		// NoPadding accepts only whole 16-byte blocks, which is why the input is zero-padded
		// below.
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);

		// zero-pad the input up to a multiple of the AES block size
		byte[] value = plainText.getBytes();
		// Rounds the byte length up to the next multiple of 16; for example, 20 bytes gives t = 32
		// with 12 zero bytes appended, while 16 bytes stays 16.
		int n = 16;
		int t = value.length;
		while (t % n != 0) {
			t++;
		}
		byte[] buff = new byte[t];

		for (int i = 0; i < t; i++) {
			if (i < value.length) {
				buff[i] = value[i];
			} else {
				buff[i] = (byte) 0;
			}
		}
		byte[] encrypted = cipher.doFinal(buff);

		// With DEFAULT flags the encoder inserts line breaks, so the result may contain newlines.
		return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

	/**
	 * 解密
	 */
    public static String decrypt(String cipherText) {
		try {
			String keyStr = Jni.getRGCKey();
			if (keyStr == null || !keyStr.contains("|")) {
				return null;
			}

			String[] keyandiv = keyStr.split("\\|");
			IvParameterSpec ivParameterSpec = new IvParameterSpec(keyandiv[1].getBytes("UTF-8"));
			SecretKeySpec secretKeySpec = new SecretKeySpec(keyandiv[0].getBytes("UTF-8"), "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
			byte[] encrypted1 = Base64.decode(cipherText, Base64.DEFAULT);
			try {
				// Exceptions from doFinal, such as input that is not a whole number of blocks, are
				// turned into null here.
				byte[] original = cipher.doFinal(encrypted1);
				String originalString = new String(original);
				// trim strips the trailing zero bytes added by encrypt, but it also strips any
				// leading or trailing whitespace that was part of the original text.
				return originalString.trim();
			} catch (Exception e) {
				return null;
			}
		} catch (Exception e) {
			// Earlier failures, such as a bad key length, fall through to the null below after
			// being printed.
			System.out.println(e.toString());
		}
		return null;
	}
}
