/*
 * Parses iBeacon advertisements from a BLE ScanRecord and estimates distance from signal strength.
 * getIBeaconData picks the 23-byte manufacturer payload whose fixed offsets the getters read: UUID
 * at bytes 2 to 17, major at 18 to 19, minor at 20 to 21 and measured power at 22. calcDistance
 * combines that power with a scan's RSSI.
 */
package com.amap.location.signal.impl.util;

import android.bluetooth.le.ScanRecord;
import android.util.SparseArray;

public class BeaconUtil {

    private static final byte[] HEX_CHARS = "0123456789ABCDEF".getBytes();

    /**
     * bytes转换为Hex字符串
     *
     * @param bytes 需要转化的byte数组
     * @return 转换后的Hex字符串
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) return null;
        byte[] hexChars = new byte[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking makes the byte unsigned, so -1 becomes 255 and is written as FF; each byte
            // yields exactly two characters.
            int v = bytes[i] & 0xFF;
            hexChars[i * 2] = HEX_CHARS[v >>> 4 & 0x0f];
            hexChars[i * 2 + 1] = HEX_CHARS[v & 0x0f];
        }
        return new String(hexChars);
    }

    /**
     * 从第2个字节起取16个字节，转换为UUID格式的字符串
     *
     * @param bytes 需要转化的byte数组
     * @return 转换后的UUID字符串
     */
    public static String bytesToUuid(byte[] bytes) {
        byte[] subArray = new byte[16];
        // Needs at least 18 bytes; bytes 2 to 17 are the 16 UUID bytes, and a shorter or null
        // array throws.
        System.arraycopy(bytes, 2, subArray, 0, 16);
        String uuid = bytesToHex(subArray);
        // The 32 hex digits are split 8-4-4-4-12 into the 36-character UUID form.
        uuid = uuid.substring(0, 8) + "-"
                + uuid.substring(8, 12) + "-"
                + uuid.substring(12, 16) + "-"
                + uuid.substring(16, 20) + "-"
                + uuid.substring(20, 32);
        return uuid;
    }

    /**
     * 根据发射功率（{@link #getMeasuredPower(byte[])}）
     * 和RSSI信号强度计算蓝牙设备与手机的间距。
     *
     * @param mp           发射功率 {@link #getMeasuredPower(byte[])}
     * @param rssi         RSSI信号强度
     * @return 间距，任一参数为0时返回-1
     */
    public static double calcDistance(int mp, int rssi) {
        if (rssi == 0 || mp == 0) {
            return -1.0;
        }
        // Both values are normally negative dBm, so r is positive; r below 1 means the signal is
        // stronger than the reference power.
        double r = rssi * 1.0 / mp;
        // Example: mp -59 and rssi -50 give r about 0.847 and a distance about 0.19; rssi -59
        // gives r 1.0 and 0.89976 + 0.111 = 1.011; rssi -70 gives r about 1.186 and about 3.46.
        if (r < 1.0) {
            return Math.pow(r, 10.0);
        } else {
            return 0.89976 * Math.pow(r, 7.7095) + 0.111;
        }
    }

    /*************************************************************************
     * 生产厂商自定义部分
     *************************************************************************/

    /**
     * 获取iBeacon蓝牙广播发射功率的大小
     *
     * @return 发射功率
     */
    public static int getMeasuredPower(byte[] mfgData) {
        // The byte is returned signed, so 0xC5 reads as -59, the negative dBm value calcDistance
        // expects.
        return mfgData[22];
    }

    /**
     * 获取iBeacon蓝牙广播Major的大小
     *
     * @return Major
     */
    public static int getMajor(byte[] mfgData) {
        // Major is big-endian at bytes 18 and 19, so 0x01, 0x02 gives 258; minor follows the same
        // rule at 20 and 21.
        return toUnsignedShort(mfgData[18], mfgData[19]);
    }

    /**
     * 获取iBeacon蓝牙广播Minor的大小
     *
     * @return Minor
     */
    public static int getMinor(byte[] mfgData) {
        return toUnsignedShort(mfgData[20], mfgData[21]);
    }

    /**
     * 检查蓝牙设备是否为iBeacon设备，如不是则返回null。
     *
     * @param sr 蓝牙设备{@link android.bluetooth.le.ScanRecord}
     * @return iBeacon设备数据 + 厂商自定义数据
     */
    public static byte[] getIBeaconData(android.bluetooth.le.ScanRecord sr) {

        if (null == sr) {
            return null;
        }

        SparseArray<byte[]> msd = sr.getManufacturerSpecificData();
        if (msd == null || msd.size() == 0) {
            return null;
        }
        int key;
        byte[] bs;
        for (int i = 0, size = msd.size(); i < size; i++) {
            key = msd.keyAt(i);
            bs = msd.get(key);
            // Only the first entry whose manufacturer id is 0x4c, with exactly 23 bytes starting
            // 0x02 0x15, is returned; the length check makes indexes 0 to 22 valid for the getters
            // above.
            if (key == 0x4c && bs != null && bs.length == 23 && bs[0] == 0x02 && bs[1] == 0x15) {
                return bs;
            }
        }
        return null;
    }

    /**
     * 字节转无符号的short
     *
     * @param b1 byte1 高
     * @param b2 byte2 低
     * @return 无符号的short
     */
    public static int toUnsignedShort(byte b1, byte b2) {
        // Each byte is masked before shifting so sign extension cannot leak in; 0xFF, 0x00 gives
        // 65280, and results range from 0 to 65535.
        return ((b1 & 0xFF) << 8) + (b2 & 0xFF);
    }
}
