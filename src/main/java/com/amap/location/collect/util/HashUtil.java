package com.amap.location.collect.util;

/** Short codes of cells and access points for the fingerprint tables. */
public class HashUtil {
    /** Two cell ids as one number. */
    public static long combine(int high, int low) {
        return ((long) high << 32) | (low & 0xffffffffL);
    }

    public static int hashCell(long id) {
        return (int) (id ^ (id >>> 32)) & 0x7fff;
    }

    public static short hashMac(long mac) {
        return (short) ((mac ^ (mac >>> 16) ^ (mac >>> 32)) & 0x7fff);
    }
}
