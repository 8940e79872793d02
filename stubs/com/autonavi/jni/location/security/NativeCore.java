// Stand-in for the closed native security library (JNI class
// com.autonavi.jni.location.security.NativeCore), in pure Java. xxt and xxtAos are XXTEA (the
// project's key for xxt), encMac packs a MAC, saos signs with SHA-256, cd passes values through.
// The native offline engine (gcl, gwl, gd), sensor models and RTK solver have no Java
// counterpart: they answer "no result" (null or 0), but for the offline lookups gcl and gwl, which
// answer from the cached positions their callers hand in.
package com.autonavi.jni.location.security;

import android.content.Context;
import android.util.Base64;

import com.autonavi.loc.network.core.common.util.Crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class NativeCore {
    private NativeCore() {
    }

    /** 1 encrypts with the project's key, anything else decrypts (null when that fails). */
    public static byte[] xxt(byte[] data, int mode) {
        byte[] key = Crypto.PROJECT_KEY.getBytes(StandardCharsets.UTF_8);
        return mode == 1 ? Crypto.encrypt(data, key) : Crypto.decrypt(data, key);
    }

    /** XXTEA of UTF-8 text with the given key, as Base64; mode other than 1 reverses it. */
    public static String xxtAos(String key, String data, int mode) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        if (mode == 1) {
            return Base64.encodeToString(Crypto.encrypt(data.getBytes(StandardCharsets.UTF_8), k), Base64.NO_WRAP);
        }
        byte[] plain = Crypto.decrypt(Base64.decode(data, Base64.NO_WRAP), k);
        return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
    }

    /** Hex SHA-256 over the three parts and the project's key. */
    public static String saos(String a, String b, String c) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest((a + "&" + b + "&" + c + "&" + Crypto.PROJECT_KEY).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : hash) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** "aa:bb:cc:dd:ee:ff" as the number 0xaabbccddeeff; any other key (a cell's) as a positive hash. */
    public static long encMac(String mac) {
        if (mac.matches("([0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2}")) {
            return Long.parseLong(mac.replace(":", ""), 16);
        }
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(mac.getBytes(StandardCharsets.UTF_8));
            return java.nio.ByteBuffer.wrap(h).getLong() & Long.MAX_VALUE;
        } catch (Exception e) {
            return -1;
        }
    }

    public static int cd(int value) {
        return value;
    }

    /** A cached cell's position (lng, lat in micro-degrees, accuracy) as "lat,lng,accuracy". */
    public static String gcl(int lng, int lat, int acc) {
        return lat / 1e6 + "," + lng / 1e6 + "," + acc;
    }

    /**
     * The cached access points "lng,lat,acc,rssi;..." (micro-degrees) as "lat,lng,accuracy": their
     * RSSI-weighted mean (weight 100 + dBm, at least 1), accuracy the largest of theirs; null for none.
     */
    public static String gwl(String keys, int total, int maxAccuracy, String prev, int freshness) {
        if (total <= 0 || keys == null || keys.isEmpty()) {
            return null;
        }
        double sum = 0, lat = 0, lng = 0;
        int acc = 0;
        for (String ap : keys.split(";")) {
            String[] f = ap.split(",");
            int weight = Math.max(1, 100 + Integer.parseInt(f[3]));
            lng += weight * (Integer.parseInt(f[0]) / 1e6);
            lat += weight * (Integer.parseInt(f[1]) / 1e6);
            acc = Math.max(acc, Integer.parseInt(f[2]));
            sum += weight;
        }
        return lat / sum + "," + lng / sum + "," + acc;
    }

    public static double gd(int a, int b, double c, double d) {
        return 0;
    }

    public static String ce(double value, int mode) {
        return null;
    }

    public static byte[] cole(byte[] a, byte[] b, byte[] c) {
        return null;
    }

    public static float rvd(float[] values) {
        return 0;
    }

    public static float mad(float[] a, float[] b) {
        return 0;
    }

    public static void rts() {
    }

    public static byte[] avc(Context context, byte[] data, int mode) {
        return null;
    }

    public static long ivs(long value) {
        return 0;
    }

    public static String getNativeUriSegments(int a, int b) {
        return null;
    }

    public static byte[] doEncrypt(int type, byte[] data, int offset, int length) {
        return null;
    }

    public static String[] getAuthServers() {
        return null;
    }

    public static String getTag(Context context, String name) {
        return null;
    }

    public static String encode(Context context, String text, int mode) {
        return null;
    }

    public static String transfer(Context context, String text, double value) {
        return null;
    }

    public static String load(Context context, String name, long value) {
        return null;
    }

    public static int rtkNativeInit() {
        return 0;
    }

    public static void rtkNativeUnInit() {
    }

    public static int initState() {
        return 0;
    }

    public static int setupRTKnav(String params) {
        return 0;
    }

    public static int cleanupRTKnav() {
        return 0;
    }

    /** The observation, solution and link arguments are the project's gnssrtk types. */
    public static int rtknchip(Object obs, double[] prevSolution, double[] prevSigma, int[] solutionState,
                               double[] imuProc, Object rtkSol, Object linkInfo) {
        return 0;
    }
}
