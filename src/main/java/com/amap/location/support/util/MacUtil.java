/*
 * Converts MAC addresses between a 48-bit long and colon-separated lowercase hex text.
 */
package com.amap.location.support.util;

public class MacUtil {

    /**
     * 格式化形如：00:00:00:00:00:00 的 mac 地址
     */
    public static String formatMac(long macLong) {
        // Negative or wider than 48 bits returns null; 0x0A0B0C0D0E0F becomes "0a:0b:0c:0d:0e:0f".
        if (macLong < 0 || macLong > 0xFFFFFFFFFFFFl) {
            return null;
        }
        byte[] macByte = DataCodec.toBytes(macLong, 6, true);
        return DataCodec.toHex(macByte, null, ":");
    }

    /**
     * 解析mac地址
     */
    public static long parseMac(String mac) {
        if (mac == null || mac.length() == 0) {
            return 0l;
        }

        long result = 0;
        int len = 0;
        // Walks from the last character, adding each hex digit 4 bits higher; ':' and '|' are
        // skipped wherever they appear, and the ASCII ranges accept 0-9, a-f and A-F.
        for (int i = mac.length() - 1; i >= 0; --i) {
            long m = (long) mac.charAt(i);

            if (m >= 0x30 && m <= 0x39) {
                m -= 0x30;
            } else if (m >= 0x61 && m <= 0x66) {
                m -= 0x61;
                m += 10;
            } else if (m >= 0x41 && m <= 0x46) {
                m -= 0x41;
                m += 10;
            } else if (m == 0x3a || m == 0x7c) {
                continue;
            } else {
                return 0l;
            }

            result += (m << len);
            len += 4;
        }

        // Exactly 12 hex digits are required, so "0a:0b" returns 0.
        if (len != 48) {
            return 0l;
        }
        return result;
    }
}
