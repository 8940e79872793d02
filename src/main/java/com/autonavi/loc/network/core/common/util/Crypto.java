/*
 * Encrypts and decrypts byte arrays. Bytes are packed four to a word, encryption appends a word
 * holding the plain length, and decryption checks that word before unpacking. Keys are cut or
 * zero-padded to 16 bytes, four words. The round loops in encrypt and decrypt mirror each other,
 * so decrypt reverses encrypt under the same key.
 */
package com.autonavi.loc.network.core.common.util;

import com.autonavi.location.service.protocol.positioning.model.response.ResponseData.ResultInfo;
import com.autonavi.wifi.version.ReleaseVersion;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * XXTEA over 32-bit little-endian words; the plain length is kept in the last word, so data
 * decrypted with another key is refused.
 */
public final class Crypto {
    /** The project's own key, shared with the local server. */
    public static final String PROJECT_KEY = "metoknlp-aps-key";

    /**
     * Added to sum once per round when encrypting; decryption starts from rounds times this value
     * and subtracts it back down to zero.
     */
    private static final int DELTA = 0x9E3779B9;

    private Crypto() {
    }

    /**
     * Decrypts a response body; throws IllegalArgumentException when it does not decrypt.
     */
    public static byte[] decrypt(byte[] data, ReleaseVersion version, ResultInfo info, String key) {
        // The key string is used as its UTF-8 bytes, and a null from the byte-level decrypt
        // becomes an exception.
        byte[] plain = decrypt(data, key.getBytes(StandardCharsets.UTF_8));
        if (plain == null) {
            throw new IllegalArgumentException("response does not decrypt");
        }
        return plain;
    }

    public static byte[] encrypt(byte[] data, byte[] key) {
        int[] v = toInts(data, true);
        // Arrays.copyOf pads a short key with zero bytes and drops any bytes past 16.
        encrypt(v, toInts(Arrays.copyOf(key, 16), false));
        return toBytes(v, v.length * 4);
    }

    /**
     * Returns null when the data is not a whole number of words or the kept length does not fit.
     */
    public static byte[] decrypt(byte[] data, byte[] key) {
        // null input returns null; ciphertext must be whole words, at least two: one of data and
        // the length word.
        if (data == null || data.length < 8 || data.length % 4 != 0) {
            return null;
        }
        int[] v = toInts(data, false);
        decrypt(v, toInts(Arrays.copyOf(key, 16), false));
        int n = v[v.length - 1];
        int room = (v.length - 1) * 4;
        // The length word must fit the data words with at most three spare bytes: 5 plain bytes
        // give two data words, room 8, and n=5 lies in 5..8.
        if (n < room - 3 || n > room) {
            return null;
        }
        return toBytes(v, n);
    }

    /**
     * Mixes the neighbouring words y and z with sum and one key word picked by (p & 3) ^ e.
     */
    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
    }

    private static void encrypt(int[] v, int[] k) {
        int n = v.length - 1;
        int z = v[n];
        int sum = 0;
        // The round count depends on the word count: 3 words give 6 + 52/3 = 23 rounds.
        for (int q = 6 + 52 / (n + 1); q > 0; q--) {
            sum += DELTA;
            int e = (sum >>> 2) & 3;
            int p;
            for (p = 0; p < n; p++) {
                z = v[p] += mx(sum, v[p + 1], z, p, e, k);
            }
            z = v[n] += mx(sum, v[0], z, p, e, k);
        }
    }

    private static void decrypt(int[] v, int[] k) {
        int n = v.length - 1;
        int y = v[0];
        int sum = (6 + 52 / (n + 1)) * DELTA;
        while (sum != 0) {
            int e = (sum >>> 2) & 3;
            int p;
            for (p = n; p > 0; p--) {
                y = v[p] -= mx(sum, y, v[p - 1], p, e, k);
            }
            // After the loop p is 0, so the first word mixes with the last, closing the ring.
            y = v[0] -= mx(sum, y, v[n], p, e, k);
            sum -= DELTA;
        }
    }

    private static int[] toInts(byte[] data, boolean withLength) {
        int words = (data.length + 3) / 4;
        int[] v = new int[withLength ? words + 1 : words];
        for (int i = 0; i < data.length; i++) {
            // Little-endian packing: byte i fills bits 8*(i%4) of word i/4, so bytes 01 02 03 04
            // 05 give words 0x04030201 and 0x00000005.
            v[i >>> 2] |= (data[i] & 0xFF) << ((i & 3) << 3);
        }
        if (withLength) {
            v[words] = data.length;
        }
        return v;
    }

    private static byte[] toBytes(int[] v, int length) {
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            out[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
        }
        return out;
    }
}
