/*
 * Pulls beacon fields out of BLE scan results: findIBeaconData picks one manufacturer-specific
 * payload from a ScanRecord, and the other getters read fixed offsets of that same 23-byte array
 * (UUID at 2..17, major at 18..19, minor at 20..21, tx power at 22). estimateDistance turns a tx
 * power and an RSSI into a distance figure. The offset getters do no length check, so they rely on
 * the array having passed findIBeaconData first.
 */
package com.amap.icecream.gather.signal.impl.helper;

import android.bluetooth.le.ScanRecord;
import android.util.SparseArray;

public class IBeaconParser {
    /**
     * Lookup table indexed by a nibble value, 0 to 15.
     */
    private static final byte[] hexChars = "0123456789ABCDEF".getBytes();

    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        byte[] output = new byte[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The byte is sign-extended, but masking each shift with 0x0F keeps the index in
            // 0..15; for 0xFF the value is -1, and (-1 >> 4) & 0x0F is 15, so the pair is "FF".
            int value = bytes[i];
            output[i * 2] = hexChars[(value >> 4) & 0x0F];
            output[i * 2 + 1] = hexChars[value & 0x0F];
        }
        return new String(output);
    }

    public static String toUuidString(byte[] data) {
        // Sixteen bytes from index 2 become 32 hex characters split 8-4-4-4-12 with dashes; data
        // shorter than 18 bytes makes arraycopy throw.
        byte[] uiidData = new byte[16];
        System.arraycopy(data, 2, uiidData, 0, 16);
        String hexString = toHexString(uiidData);
        String uuidString = "";
        uuidString += hexString.substring(0, 8) + "-";
        uuidString += hexString.substring(8, 12) + "-";
        uuidString += hexString.substring(12, 16) + "-";
        uuidString += hexString.substring(16, 20) + "-";
        uuidString += hexString.substring(20, 32);
        return uuidString;
    }

    public static double estimateDistance(int txPower, int rssi) {
        // A zero on either side gives -1.0 as a "no estimate" result; both inputs are normally
        // negative, so the ratio is positive. For txPower -60 and rssi -30, the ratio is 0.5 and
        // the result is 0.5^10, about 0.00098; for -59 and -59, the ratio is 1.0 and the curve
        // gives 0.89976 + 0.111 = 1.01076.
        if (rssi == 0 || txPower == 0) {
            return -1.0;
        }
        double ratio = rssi * 1.0 / txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio, 10.0);
        } else {
            double accuracy = (0.89976 * Math.pow(ratio, 7.7095)) + 0.111;
            return accuracy;
        }
    }

    public static int getTxPower(byte[] data) {
        // The byte is returned signed, so a stored 0xC5 comes back as -59 rather than 197.
        return data[22];
    }

    public static int getMajor(byte[] data) {
        return combineBytes(data[18], data[19]);
    }

    public static int getMinor(byte[] data) {
        return combineBytes(data[20], data[21]);
    }

    /**
     * Returns the payload only for key 0x004c with 23 bytes starting 0x02 0x15. Returns null
     * otherwise.
     */
    public static byte[] findIBeaconData(ScanRecord scanRecord) {
        if (scanRecord == null) {
            return null;
        }

        SparseArray<byte[]> array = scanRecord.getManufacturerSpecificData();
        if (array == null || array.size() == 0) {
            return null;
        }

        int size = array.size();
        for (int i = 0; i < size; i++) {
            int key = array.keyAt(i);
            byte[] data = array.get(key);
            // The first entry that matches both the key and the payload shape wins; entries with
            // other keys are skipped.
            if (key == 0x004c && data != null && data.length == 23 && data[0] == 2 && data[1] == 0x15) {
                return data;
            }
        }
        return null;
    }

    public static int combineBytes(byte high, byte low) {
        // Masking with 0xff stops sign extension: high 0x01 and low 0xFF give 256 + 255 = 511,
        // whereas an unmasked low byte would add -1.
        return ((((int)high & 0xff) << 8) + ((int)low & 0xff));
    }
}
