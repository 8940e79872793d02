/*
 * Collects device, build and network facts for the location code: telephony and advertising ids,
 * product properties, MAC addresses, build type, device type, and settings such as location mode
 * and provisioning. Most getters keep their first usable result in a static field, so later calls
 * skip the platform, and the hashed getters build on the raw ones through toMd5. A second group
 * ranks and trims scan data: Wi-Fi fingerprints, Bluetooth devices and ScanResults are sorted
 * strongest first and cut to a limit. resolveCandidates and collectCells fall back to WifiMonitor
 * and CellMonitor when the LocationInfo snapshot holds nothing. File helpers check a SHA-256
 * digest and decrypt an AES stream into a file.
 */
package com.xiaomi.location.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.xiaomi.location.common.bluetooth.CellMonitor;
import com.xiaomi.location.common.bluetooth.WifiMonitor;
import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.common.status.BtInfo;
import com.xiaomi.location.common.status.CellTower;
import com.xiaomi.location.common.status.LocationInfo;
import com.xiaomi.location.common.status.WifiInfo2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every member is static, so the caches below are shared by all callers for the life of the
 * process.
 */
public final class DeviceUtils {
    private static String imei;
    private static String imsi;
    private static String androidRelease;
    private static String versionName;
    private static String packageName;
    private static String imeiMd5;
    private static String imsiMd5;
    private static String deviceModel;
    private static String deviceBrand;
    private static String buildIncremental;
    private static String oaid;
    private static String gaid;
    /**
     * Bounded at 3 by incrementGaidCount; within this class only getGaid triggers that increment.
     */
    private static int gaidCount;
    /**
     * Starts empty so isTvCharacteristic reads ro.build.characteristics on first use; an empty
     * read counts as uncached and is repeated next time.
     */
    private static String characteristics = "";
    /**
     * 0 until isTvDevice or isPhoneDevice first classifies the device, then 2 for TV-like or 1 for
     * phone; the value is kept from then on, so both methods agree.
     */
    private static int deviceType;
    /**
     * One-element array filled on the first hasValidSignature call; its element is null when the
     * package lookup failed, and that null stays cached.
     */
    private static Signature[] signatures;
    /**
     * Starts as the placeholder address that getWlanMac treats as unknown, so the first call
     * probes the hardware.
     */
    private static String wlanMac = "02:00:00:00:00:00";
    private static String macMd5;
    private static String tvMac;
    private static String tvMacMd5;
    /**
     * SimpleDateFormat keeps mutable state while formatting, which is why both date methods that
     * share it are synchronized.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    // Signature of the "android" system package that identifies a matching platform build
    private static final Signature EXPECTED_SIGNATURE = new Signature("3082033b30820223a003020102020900a07a328482f70d2a300d06092a864886f70d01010505003035310b30090603550406130255533113301106035504080c0a43616c69666f726e69613111300f06035504070c084d6f756e7461696e301e170d3133303430313033303831325a170d3430303831373033303831325a3035310b30090603550406130255533113301106035504080c0a43616c69666f726e69613111300f06035504070c084d6f756e7461696e30820120300d06092a864886f70d01010105000382010d00308201080282010100ac678c9234a0226edbeb75a43e8e18f632d8c8a094c087fffbbb0b5e4429d845e36bffbe2d7098e320855258aa777368c18c538f968063d5d61663dc946ab03acbb31d00a27d452e12e6d42865e27d6d0ad2d8b12cf3b3096a7ec66a21db2a6a697857fd4d29fb4cdf294b3371d7601f2e3f190c0164efa543897026c719b334808e4f612fe3a3da589115fc30f9ca89862feefdf31a9164ecb295dcf7767e673be2192dda64f88189fd6e6ebd62e572c7997c2385a0ea9292ec799dee8f87596fc73aa123fb6f577d09ac0c123179c3bdbc978c2fe6194eb9fa4ab3658bfe8b44040bb13fe7809409e622189379fbc63966ab36521793547b01673ecb5f15cf020103a350304e301d0603551d0e0416041447203684e562385ada79108c4c94c5055037592f301f0603551d2304183016801447203684e562385ada79108c4c94c5055037592f300c0603551d13040530030101ff300d06092a864886f70d010105050003820101008d530fe05c6fe694c7559ddb5dd2c556528dd3cad4f7580f439f9a90a4681d37ce246b9a6681bdd5a5437f0b8bba903e39bac309fc0e9ee5553681612e723e9ec4f6abab6b643b33013f09246a9b5db7703b96f838fb27b00612f5fcd431bea32f68350ae51a4a1d012c520c401db7cccc15a7b19c4310b0c3bfc625ce5744744d0b9eeb02b0a4e7d51ed59849ce580b9f7c3062c84b9a0b13cc211e1c916c289820266a610801e3316c915649804571b147beadbf88d3b517ee04121d40630853f2f2a506bb788620de9648faeacff568e5033a666316bc2046526674ed3de25ceefdc4ad3628f1a230fd41bf9ca9f6a078173850dba555768fe1c191483ad9");

    /**
     * Null or empty gives null. A leading or trailing comma removes every comma, e.g. ",123,"
     * becomes "123" and "1,2," becomes "12". A value starting with '0' survives only if it parses
     * as a nonzero long: "0123" is returned unchanged, while "000" and "0A1" give null. Any other
     * value is returned as is, numeric or not; the comma step runs first, so ",0," ends as null.
     */
    private static String sanitizeId(String value) {
        if (value != null && !value.isEmpty()) {
            if (value.startsWith(",") || value.endsWith(",")) {
                value = value.replace(",", "");
            }
            if (value.startsWith("0")) {
                try {
                    if (Long.parseLong(value) != 0L) {
                            return value;
                    }
                } catch (Exception e) {
                }

                return null;
            } else {
                return value;
            }
        } else {
            return null;
        }
    }

    /**
     * Hashes getImei once and caches the hex digest; while the IMEI stays unreadable imeiMd5 stays
     * null, so each call tries getImei again.
     */
    public static String getImeiMd5() {
        Logger.debug("Utils", "some get imei md");
        if (imeiMd5 == null) {
            String value = getImei();
            if (value != null && !value.isEmpty()) {
                imeiMd5 = toMd5(value);
            } else {
                Logger.debug("Utils", "failed to get imei");
            }

            // Also reached when toMd5 itself failed and returned null.
            if (imeiMd5 == null || imeiMd5.isEmpty()) {
                Logger.debug("Utils", "falied to get imeiMd5");
            }
        }

        return imeiMd5;
    }

    /**
     * Only a value that passes sanitizeId is cached, so a missing or rejected IMEI is asked of
     * PhoneUtils again on the next call.
     */
    public static String getImei() {
        Logger.debug("Utils", "some get imei");
        if (imei == null) {
            String value = sanitizeId(PhoneUtils.getImei());
            if (value != null) {
                imei = value;
            }
        }

        return imei;
    }

    public static String getImsiMd5() {
        Logger.debug("Utils", "some get imsi md");
        if (imsiMd5 == null) {
            String value = getImsi();
            if (value != null && !value.isEmpty()) {
                imsiMd5 = toMd5(value);
            } else {
                Logger.debug("Utils", "failed to get  imsi");
            }

            if (imsiMd5 == null || imsiMd5.isEmpty()) {
                Logger.debug("Utils", "falied to get imsiMd5");
            }
        }

        return imsiMd5;
    }

    /**
     * Same caching rule as getImei: a value rejected by sanitizeId is not stored and the lookup
     * repeats next time.
     */
    public static String getImsi() {
        Logger.debug("Utils", "some get imsi");
        if (imsi != null) {
            return imsi;
        } else {
            String value = sanitizeId(PhoneUtils.getImsi());
            if (value != null) {
                imsi = value;
                return imsi;
            }
        }

        return null;
    }

    /**
     * With a null context the cached field is returned, which is null on that branch. An empty
     * result from PhoneUtils is not cached and gives null, so a later call asks again.
     */
    public static String getOaid(Context context) {
        Logger.debug("Utils", "some get oaid");
        if (oaid != null) {
            return oaid;
        } else if (context == null) {
            return oaid;
        } else {
            String value = PhoneUtils.getOaid(context);
            if (value != null && !TextUtils.isEmpty(value)) {
                oaid = value;
                return oaid;
            } else {
                return null;
            }
        }
    }

    /**
     * Counts up to 3 and then stays there; the context argument is not read, and the log shows the
     * count before the increment.
     */
    public static void incrementGaidCount(Context context) {
        Logger.debug("Utils", "update gaid count:" + gaidCount);
        if (gaidCount < 3) {
            gaidCount++;
        }
    }

    /**
     * With no cached value and a non-null context, it bumps gaidCount before returning whatever
     * gaid currently holds.
     */
    public static String getGaid(Context context) {
        if (gaid != null) {
            return gaid;
        } else if (context == null) {
            return gaid;
        } else {
            incrementGaidCount(context);
            return gaid;
        }
    }

    /**
     * Reads ro.product.brand once and removes every space, e.g. "Foo Bar" becomes "FooBar". An
     * empty property counts as uncached, so it is read again on the next call.
     */
    public static String getBrand() {
        if (deviceBrand == null || deviceBrand.isEmpty()) {
            deviceBrand = SystemPropertyUtils.get("ro.product.brand", "");
            deviceBrand = deviceBrand.replaceAll(" ", "");
            Logger.debug("Utils", "device model: " + deviceBrand);
        }

        return deviceBrand;
    }

    /**
     * Same caching and space removal as getBrand, applied to ro.product.model.
     */
    public static String getDeviceModel() {
        if (deviceModel == null || deviceModel.isEmpty()) {
            deviceModel = SystemPropertyUtils.get("ro.product.model", "");
            deviceModel = deviceModel.replaceAll(" ", "");
            Logger.debug("Utils", "device model: " + deviceModel);
        }

        return deviceModel;
    }

    /**
     * Cached like getBrand but with spaces kept; versionPart parses this string.
     */
    public static String getDeviceVersion() {
        if (buildIncremental == null || buildIncremental.isEmpty()) {
            buildIncremental = SystemPropertyUtils.get("ro.build.version.incremental", "");
            Logger.debug("Utils", "device version: " + buildIncremental);
        }

        return buildIncremental;
    }

    /**
     * The tests run in order custom, alpha, dev, stable, so the first true one wins: a custom
     * build reports its own type string even if alpha is also true. A build that matches none of
     * the four is reported as "alpha".
     */
    public static String getBuildType() {
        if (BuildType.isCustomBuild()) {
            return BuildType.getCustomBuildType();
        } else if (BuildType.isAlphaBuild()) {
            return "alpha";
        } else if (BuildType.isDevBuild()) {
            return "dev";
        } else {
            return BuildType.isStableBuild() ? "stable" : "alpha";
        }
    }

    public static String getAndroidRelease() {
        if (androidRelease == null || androidRelease.isEmpty()) {
            androidRelease = SystemPropertyUtils.get("ro.build.version.release", "");
            Logger.debug("Utils", "device release: " + androidRelease);
        }

        return androidRelease;
    }

    /**
     * Parses the first three characters of the operator numeric string, e.g. "46001" gives 460.
     * Null, empty or one-character input returns -1. A two-character string makes substring throw,
     * and a non-digit prefix makes parseInt throw; the catch turns both into -1.
     */
    public static int getMcc() {
        String operator;
        if ((operator = PhoneUtils.getNetworkOperator()) == null) {
            return -1;
        } else {
            int length = operator.length();
            if (!operator.isEmpty() && length > 1) {
                Logger.debug("Utils", "gsm.operator.numeric=" + operator);

                try {
                    return Integer.parseInt(operator.substring(0, 3));
                } catch (Exception e) {
                    Logger.error("Utils", "get mcc failed: " + e);
                    return -1;
                }
            } else {
                return -1;
            }
        }
    }

    /**
     * Parses everything after the first three characters, so "46001" gives 1 because parseInt
     * drops the leading zero. "460" leaves an empty string and "46" makes substring throw; both
     * end in -1.
     */
    public static int getMnc() {
        String operator;
        if ((operator = PhoneUtils.getNetworkOperator()) == null) {
            return -1;
        } else {
            int length = operator.length();
            if (!operator.isEmpty() && length > 1) {
                Logger.debug("Utils", "gsm.operator.numeric=" + operator);

                try {
                    return Integer.parseInt(operator.substring(3));
                } catch (Exception e) {
                    Logger.error("Utils", "get mnc failed: " + e);
                    return -1;
                }
            } else {
                return -1;
            }
        }
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
     * charset. A null input throws inside the try and gives null.
     */
    public static String toMd5(String value) {
        char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        try {
            byte[] input = value.getBytes();
            MessageDigest digest;
            (digest = MessageDigest.getInstance("MD5")).update(input);
            byte[] hash = digest.digest();
            char[] hex = new char[hash.length * 2];
            int pos = 0;
            int length = hash.length;

            for (int i = 0; i < length; ++i) {
                byte b = hash[i];
                // High nibble first. For the byte 0xAB (-85) the int widening gives 0xFFFFFFAB, so
                // b >>> 4 & 15 is 10 and b & 15 is 11, which writes "ab".
                hex[pos++] = hexDigits[b >>> 4 & 15];
                hex[pos++] = hexDigits[b & 15];
            }

            return new String(hex);
        } catch (Exception e) {
            Logger.error("Utils", "Generate md5 value failed." + e.getMessage());
            return null;
        }
    }

    /**
     * Looks up this app's own package. context must be non-null, because getPackageManager is
     * called outside the try. On failure the empty string is cached, and since empty counts as
     * uncached the lookup repeats on the next call.
     */
    public static String getAppVersionName(Context context) {
        if (versionName == null || versionName.isEmpty()) {
            String name = "";
            PackageManager packageManager = context.getPackageManager();

            try {
                name = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
                Logger.debug("Utils", "currentVersionName====" + name);
            } catch (Exception e) {
                Logger.error("Utils", "getCurrentVersionName, Exception: ", e);
            }

            versionName = name;
        }

        return versionName;
    }

    /**
     * Caches only after a successful lookup; on failure it returns "" without storing it, so the
     * next call tries again.
     */
    public static String getAppPackageName(Context context) {
        if (packageName != null && !packageName.isEmpty()) {
            return packageName;
        }

        String name = "";
        PackageManager packageManager = context.getPackageManager();

        try {
            name = packageManager.getPackageInfo(context.getPackageName(), 0).packageName;
            packageName = name;
            Logger.debug("Utils", "currentPkgName====" + name);
        } catch (Exception e) {
            Logger.error("Utils", "getCurrentPkgName, Exception: ", e);
        }

        return name;
    }

    /**
     * An unset property reads as the default marker string, and any value containing that marker
     * is treated as not TV even if it also says tv. Otherwise "tv", "stb" or "projector" anywhere
     * in the value gives true, e.g. "tv,nosdcard" is true and "default" is false.
     */
    private static boolean isTvCharacteristic() {
        if (TextUtils.isEmpty(characteristics)) {
            characteristics = SystemPropertyUtils.get("ro.build.characteristics", "miui");
        }

        if (!TextUtils.isEmpty(characteristics)) {
            if (characteristics.contains("miui")) {
                return false;
            } else {
                return characteristics.contains("tv") || characteristics.contains("stb") || characteristics.contains("projector");
            }
        } else {
            return false;
        }
    }

    /**
     * A system package signed with EXPECTED_SIGNATURE, or a TV-like characteristics property,
     * marks the device as type 2; anything else is type 1. The property is read only when the
     * signature check fails.
     */
    public static boolean isTvDevice(Context context) {
        if (deviceType == 0) {
            if (hasValidSignature(context)) {
                deviceType = 2;
            } else if (isTvCharacteristic()) {
                deviceType = 2;
            } else {
                deviceType = 1;
            }
        }

        return deviceType == 2;
    }

    /**
     * Applies the same rule as isTvDevice in one expression; short-circuit evaluation skips the
     * property read when the signature already matches.
     */
    public static boolean isPhoneDevice(Context context) {
        if (deviceType == 0) {
            deviceType = hasValidSignature(context) || isTvCharacteristic() ? 2 : 1;
        }

        return deviceType == 1;
    }

    /**
     * Formats as yyyy-MM-dd in the default time zone.
     */
    public static synchronized String getCurrentDate() {
        Date now = new Date();
        return dateFormat.format(now);
    }

    public static synchronized String formatDate(Date date) {
        return dateFormat.format(date);
    }

    /**
     * Streams the file through SHA-256 and compares the lowercase hex digest with str lowercased,
     * so the expected hash may be given in either case. An empty path or hash throws
     * IllegalArgumentException before the try. A missing file or any read error returns false.
     */
    public static boolean verifySha256(String filePath, String str) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("invaild input");
        } else {
            try {
                File file = new File(filePath);
                if (!file.exists()) {
                    return false;
                }

                MessageDigest digest = null;
                digest = MessageDigest.getInstance("SHA-256");
                FileInputStream fis = new FileInputStream(file);
                // Expanded try-with-resources: the stream is closed on every path, and a close
                // failure after a read failure is attached as suppressed instead of replacing it.
                Throwable primaryError = null;

                try {
                    byte[] block = new byte[4096];

                    int length;
                    while((length = fis.read(block)) > 0) {
                        digest.update(block, 0, length);
                    }
                } catch (Throwable t) {
                    primaryError = t;
                    throw t;
                } finally {
                    if (primaryError != null) {
                        try {
                            fis.close();
                        } catch (Throwable closeError) {
                            primaryError.addSuppressed(closeError);
                        }
                    } else {
                        fis.close();
                    }

                }

                byte[] hashBytes = digest.digest();
                StringBuilder builder = new StringBuilder();
                int count = hashBytes.length;

                for(int i = 0; i < count; ++i) {
                    byte b = hashBytes[i];
                    // %02x keeps leading zeros and prints a byte as unsigned, e.g. 0x05 becomes
                    // "05" and -1 becomes "ff".
                    builder.append(String.format("%02x", b));
                }

                return builder.toString().equals(str.toLowerCase());
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * java.util.Base64 exists from API 26; older releases get null. Malformed input throws
     * IllegalArgumentException to the caller.
     */
    public static byte[] base64Decode(String str) {
        if (Build.VERSION.SDK_INT >= 26) {
            return Base64.getDecoder().decode(str);
        } else {
            return null;
        }
    }

    /**
     * Decrypts AES/CBC/PKCS5Padding data read from inputStream, using the Base64 key in str and
     * the Base64 IV in str2, and writes the plaintext to outputPath. Returns true only when the
     * whole stream was read and both streams were closed without error. A null from base64Decode
     * makes the key or IV constructor throw, and the outer catch turns that into false. The key
     * must decode to 16, 24 or 32 bytes and the IV to 16 bytes, or init throws.
     */
    public static boolean decryptToFile(InputStream inputStream, String outputPath, String str, String str2) {
        try {
            byte[] key = base64Decode(str);
            byte[] iv = base64Decode(str2);
            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);

            try {
                // Closing the CipherInputStream also closes inputStream, so the caller's stream is
                // both consumed and closed here.
                InputStream cipherInputStream = new CipherInputStream(inputStream, cipher);
                Throwable inputError = null;

                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(outputPath);
                    Throwable outputError = null;

                    try {
                        byte[] buffer = new byte[1024];

                        while(true) {
                            int bytesRead;
                            if ((bytesRead = cipherInputStream.read(buffer)) == -1) {
                                break;
                            }

                            // Plaintext is written as it is decrypted, so a failure midway can
                            // leave a partly written file at outputPath.
                            fileOutputStream.write(buffer, 0, bytesRead);
                        }
                    } catch (Throwable t) {
                        outputError = t;
                        throw t;
                    } finally {
                        if (outputError != null) {
                            try {
                                fileOutputStream.close();
                            } catch (Throwable closeError) {
                                outputError.addSuppressed(closeError);
                            }
                        } else {
                            fileOutputStream.close();
                        }

                    }
                } catch (Throwable t) {
                    inputError = t;
                    throw t;
                } finally {
                    if (inputError != null) {
                        try {
                            cipherInputStream.close();
                        } catch (Throwable closeError) {
                            inputError.addSuppressed(closeError);
                        }
                    } else {
                        cipherInputStream.close();
                    }

                }
            } catch (Exception e) {
                Logger.error("Utils", e.toString());
                return false;
            }

            return true;
        } catch (Exception e) {
            Logger.error("Utils", e.toString());
            return false;
        }
    }

    /**
     * Calls Settings.Secure.getInt(resolver, "location_mode", 0) through ReflectUtils. Any mode
     * other than 0 counts as on, and a missing setting reads as 0, meaning off. A failed
     * reflective call lands in the catch, and a null result fails when it is unboxed; both return
     * false.
     */
    public static boolean isLocationEnabled(Context context) {
        try {
            ContentResolver resolver = context.getContentResolver();
            Method getInt = ReflectUtils.getMethod("android.provider.Settings$Secure", "getInt", ContentResolver.class, String.class, Integer.TYPE);
            Integer mode = (Integer)ReflectUtils.invoke(getInt, new Object[]{resolver, "location_mode", 0});
            return mode != 0;
        } catch (Exception e) {
            Logger.error("Utils", "isLocationEnabled :", e);
            return false;
        }
    }

    /**
     * A null context returns false, while a settings failure is logged and answered with true.
     */
    public static boolean isProvisioned(Context context) {
        if (context == null) {
            return false;
        } else {
            try {
                ContentResolver resolver = context.getContentResolver();
                if (Build.VERSION.SDK_INT >= 29) {
                    // From API 29 on, agreement to the provisioning service counts as provisioned
                    // even when device_provisioned is 0; otherwise device_provisioned must be
                    // nonzero.
                    return Settings.Global.getInt(resolver, "device_provisioning_service_agreed", 0) == 1 ? true : Settings.Global.getInt(resolver, "device_provisioned", 0) != 0;
                } else {
                    return Settings.Secure.getInt(resolver, "device_provisioned", 0) != 0;
                }
            } catch (Exception e) {
                Logger.error("Utils", "is Provision:", e);
                return true;
            }
        }
    }

    /**
     * Hashes getWlanMac once. The placeholder address is not empty, so when no real MAC is found
     * the hash of 02:00:00:00:00:00 is cached and returned from then on.
     */
    public static String getMacMd5() {
        if (macMd5 != null) {
            return macMd5;
        } else {
            String mac = getWlanMac();
            if (mac != null && !mac.isEmpty()) {
                macMd5 = toMd5(mac);
            } else {
                Logger.debug("Utils", "failed to get mac");
            }

            if (macMd5 == null || macMd5.isEmpty()) {
                Logger.debug("Utils", "falied to get mac id");
            }

            return macMd5;
        }
    }

    /**
     * Treats an empty value and 02:00:00:00:00:00 as unknown. It tries two sources in turn: the
     * first line of the wlan0 address file, read through a cat process, and then NetworkInterface.
     * A real address is cached; otherwise both probes run again on the next call.
     */
    public static String getWlanMac() {
        if (!TextUtils.isEmpty(wlanMac) && !"02:00:00:00:00:00".equals(wlanMac)) {
            return wlanMac;
        } else {
            // Reset first, so a probe that yields nothing leaves the placeholder instead of an
            // empty or stale value.
            wlanMac = "02:00:00:00:00:00";

            try {
                String command = "cat /sys/class/net/wlan0/address ";
                LineNumberReader reader = new LineNumberReader(
                    new InputStreamReader(Runtime.getRuntime().exec(command).getInputStream())
                );
                String line = reader.readLine();
                if (!TextUtils.isEmpty(line)) {
                    wlanMac = line.trim();
                }
            } catch (Exception e) {
                Logger.error("Utils", "fail get mac from cat ex:" + e.toString());
            }

            if (!TextUtils.isEmpty(wlanMac) && !"02:00:00:00:00:00".equals(wlanMac)) {
                return wlanMac;
            } else {
                try {
                    // getByName returns null when there is no wlan0, and getHardwareAddress can
                    // also return null. Either null throws below and is caught, leaving wlanMac as
                    // it was.
                    byte[] hardwareAddress = NetworkInterface.getByName("wlan0").getHardwareAddress();
                    StringBuilder builder = new StringBuilder();
                    int length = hardwareAddress.length;

                    for(int i = 0; i < length; ++i) {
                        byte b = hardwareAddress[i];
                        // Each byte becomes an uppercase pair followed by a colon, e.g. {0x0a,
                        // 0x1b} gives "0A:1B:". The last colon is then dropped and the result
                        // lowercased to "0a:1b".
                        builder.append(String.format("%02X:", b));
                    }

                    // An empty address array leaves the builder empty, so wlanMac becomes "" and
                    // that is returned.
                    if (builder.length() > 0) {
                        builder.deleteCharAt(builder.length() - 1);
                    }

                    wlanMac = builder.toString().toLowerCase();
                } catch (Exception e) {
                    Logger.error("Utils", "fail get mac from interface ex:" + e.toString());
                }

                return wlanMac;
            }
        }
    }

    /**
     * Copies the map's values into a new list, so sorting never reorders anything the map holds;
     * the order comes from sortFingerprints.
     */
    public static List<WifiInfo2> sortedFingerprints(Map<String, WifiInfo2> map) {
        ArrayList<WifiInfo2> fingerprints = new ArrayList<>(map.values());
        sortFingerprints(fingerprints);
        return fingerprints;
    }

    public static List<WifiInfo2> topFingerprints(Map<String, WifiInfo2> map, int limit) {
        List<WifiInfo2> sorted = sortedFingerprints(map);
        return firstFingerprints(sorted, limit);
    }

    /**
     * Returns a new list on both branches, so callers may change it freely. limit must not be
     * negative: a non-negative size is never at or below a negative limit, so the capacity
     * constructor is reached and throws IllegalArgumentException.
     */
    public static List<WifiInfo2> firstFingerprints(List<WifiInfo2> fingerprints, int limit) {
        List<WifiInfo2> result;
        if (fingerprints.size() <= limit) {
            result = new ArrayList<>(fingerprints);
        } else {
            result = new ArrayList<>(limit);

            for(int i = 0; i < limit; ++i) {
                result.add(fingerprints.get(i));
            }
        }

        return result;
    }

    /**
     * Bluetooth counterpart of sortedFingerprints; the copy is sorted by sortBtDevices.
     */
    public static List<BtInfo> sortedBtDevices(Map<String, BtInfo> deviceMap) {
        ArrayList devices = new ArrayList(deviceMap.values());
        sortBtDevices(devices);
        return devices;
    }

    public static List<BtInfo> topBtDevices(Map<String, BtInfo> deviceMap, int limit) {
        List<BtInfo> devices = sortedBtDevices(deviceMap);

        return firstBtDevices(devices, limit);
    }

    /**
     * Same rules as firstFingerprints, including the need for a non-negative limit.
     */
    public static List<BtInfo> firstBtDevices(List<BtInfo> devices, int limit) {
        List<BtInfo> result;
        if (devices.size() <= limit) {
            result = new ArrayList<>(devices);
        } else {
            result = new ArrayList<>(limit);

            for(int i = 0; i < limit; ++i) {
                result.add(devices.get(i));
            }
        }

        return result;
    }

    /**
     * Prefers the Wi-Fi list already in locationInfo: when it has entries they are sorted by
     * sortFingerprints and cut to limit, e.g. 12 entries with limit 8 keep the best 8. Only when
     * that yields nothing does it ask WifiMonitor, passing the same limit and forceScan.
     * locationInfo and its wifiStatus must be non-null.
     */
    public static List<WifiInfo2> resolveCandidates(LocationInfo locationInfo, int limit, boolean forceScan) {
        List<WifiInfo2> candidates = null;
        boolean useAll = locationInfo.wifiStatus.wifiList.size() != 0;
        if (useAll && locationInfo.wifiStatus.wifiList.size() <= limit) {
            candidates = new ArrayList<>(sortedFingerprints(locationInfo.wifiStatus.wifiList));
        } else if (useAll) {
            candidates = topFingerprints(locationInfo.wifiStatus.wifiList, limit);
        }

        if (candidates == null || candidates.isEmpty()) {
            candidates = WifiMonitor.getInstance().getWifiList(limit, forceScan);
        }

        return candidates;
    }

    /**
     * Sorts in place. Registered entries come first, then higher dbm first: -40 sorts before -70
     * because -70 - (-40) is negative. Collections.sort is stable, so ties keep their incoming
     * order.
     */
    public static void sortFingerprints(List<WifiInfo2> fingerprints) {
        Collections.sort(fingerprints, new Comparator<WifiInfo2>() {
            @Override
            public int compare(WifiInfo2 o1, WifiInfo2 o2) {
                return compareWifi(o1, o2);
            }

            public int compareWifi(WifiInfo2 left, WifiInfo2 right) {
                // A registered flag counts as 1, so when only the right operand is registered the
                // result is positive and right moves ahead of left.
                int result = (right.registered ? 1 : 0) - (left.registered ? 1 : 0);
                if (result == 0) {
                    result = right.dbm - left.dbm;
                }

                return result;
            }
        });
    }

    /**
     * Sorts in place: connected devices first, then higher rssi first; ties keep their incoming
     * order.
     */
    public static void sortBtDevices(List<BtInfo> devices) {
        Collections.sort(devices, new Comparator<BtInfo>() {
            @Override
            public int compare(BtInfo o1, BtInfo o2) {
                return compareBt(o1, o2);
            }

            public int compareBt(BtInfo o1, BtInfo o2) {
                int val = (o2.isConnected() ? 1 : 0) - (o1.isConnected() ? 1 : 0);
                if (val == 0) {
                    val = o2.rssi - o1.rssi;
                }

                return val;
            }
        });
    }

    /**
     * Strongest level first, e.g. -50 sorts ahead of -80.
     */
    public static void sortScanResults(List<ScanResult> cells) {
        Collections.sort(cells, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult o1, ScanResult o2) {
                return compareScan(o1, o2);
            }

            public int compareScan(ScanResult o1, ScanResult o2) {
                return o2.level - o1.level;
            }
        });
    }

    /**
     * Keeps, in input order, only results that advertise 802.11mc responder support and are not
     * already among knownFingerprints. Before API 23 the flag cannot be read, so the result is
     * always empty there.
     */
    public static List<ScanResult> excludeKnown(List<ScanResult> scanResults, List<WifiInfo2> knownFingerprints) {
        List<ScanResult> filtered = new ArrayList();
        int size = scanResults.size();

        for(int i = 0; i < size; ++i) {
            ScanResult scanResult = scanResults.get(i);
            boolean hasResponder;
            if ((hasResponder = Build.VERSION.SDK_INT >= 23 && scanResult.is80211mcResponder()) && !containsFingerprint(scanResult, knownFingerprints)) {
                filtered.add(scanResult);
            }
        }

        return filtered;
    }

    /**
     * Matches on both BSSID and SSID, ignoring case; a null or empty list matches nothing. The
     * scan result's BSSID and SSID must be non-null, since they are the receivers of
     * equalsIgnoreCase.
     */
    public static boolean containsFingerprint(ScanResult scanResult, List<WifiInfo2> fingerprints) {
        if (fingerprints != null && fingerprints.size() != 0) {
            int size = fingerprints.size();

            for(int i = 0; i < size; ++i) {
                WifiInfo2 fingerprint = fingerprints.get(i);
                if (scanResult.BSSID.equalsIgnoreCase(fingerprint.bssid) && scanResult.SSID.equalsIgnoreCase(fingerprint.ssid)) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Returns at most min(limit, size) results in list order. When both a target bssid and ssid
     * are given, ordinary entries can take only cap - 1 slots until the target is seen.
     */
    public static List<ScanResult> selectScanResults(List<ScanResult> scanResults, int limit, String bssid, String ssid) {
        List<ScanResult> selected = new ArrayList();
        int size = scanResults.size();
        int cap;
        if (limit >= size) {
            cap = size;
        } else {
            cap = limit;
        }

        // A limit of zero or below, or an empty list, gives an empty result.
        if (cap <= 0) {
            return selected;
        } else if (bssid != null && ssid != null && !bssid.isEmpty() && !ssid.isEmpty()) {
            // The last free slot is kept for the requested access point until it has been added
            int count = 0;
            boolean targetAdded = false;

            for(int i = 0; i < size; ++i) {
                ScanResult scanResult = scanResults.get(i);
                boolean isRequestResponder = bssid.equalsIgnoreCase(scanResult.BSSID) && ssid.equalsIgnoreCase(scanResult.SSID);

                if (count >= cap) {
                    break;
                }

                // For example, with cap 3 and the list A, B, C, T: A and B fill two slots, C is
                // skipped because count is 2 and the target is not yet in, and T takes the third
                // slot, giving A, B, T. If the target never appears, only cap - 1 entries are
                // returned.
                if (isRequestResponder || count < cap - 1 || count < cap && targetAdded) {
                    ++count;
                    selected.add(scanResult);
                    if (isRequestResponder) {
                        targetAdded = true;
                    }
                }
            }

            return selected;
        } else {
            // Without a complete target pair, the first cap entries are taken as they are.
            for(int i = 0; i < cap; ++i) {
                selected.add(scanResults.get(i));
            }

            return selected;
        }
    }

    /**
     * Copies the map's values in its iteration order into a new list the caller owns.
     */
    public static List<CellTower> listValues(Map<String, CellTower> cellTowers) {
        return new ArrayList<CellTower>(cellTowers.values());
    }

    /**
     * The serving cell goes first, then the neighbour cells. Visible cells from CellMonitor are
     * used only when both are empty or locationInfo is null.
     */
    public static List<CellTower> collectCells(LocationInfo locationInfo) {
        List<CellTower> cellTowers = new ArrayList<>();

        if (locationInfo != null) {
            // When locationInfo is given, its cellStatus must be non-null; the neighbour map is
            // copied before use.
            List<CellTower> fingerprints = listValues(locationInfo.cellStatus.neighborCells);
            if (locationInfo.cellStatus.currentCell != null) {
                cellTowers.add(locationInfo.cellStatus.currentCell);
            }

            if (!fingerprints.isEmpty()) {
                cellTowers.addAll(fingerprints);
            }
        }

        if (cellTowers.isEmpty()) {
            cellTowers.addAll(CellMonitor.getInstance().getVisibleCells());
        }

        return cellTowers;
    }

    /**
     * Null or empty becomes "*", so the slot is never blank; e.g. "" gives "*" and "abc" stays
     * "abc".
     */
    public static String sanitizeValue(String value) {
        return value != null && !value.isEmpty() ? value : "*";
    }

    /**
     * Caches whatever readTvMac returns, including "". Because "" is not null, a failed read is
     * not retried, and later calls return "" straight away.
     */
    public static String getTvMac(Context context) {
        if (tvMac != null) {
            return tvMac;
        } else {
            tvMac = readTvMac(context);
            if (tvMac == null || tvMac.isEmpty()) {
                Logger.debug("Utils", "failed to get tv mac");
            }

            return tvMac;
        }
    }

    /**
     * Stores readTvMac's result in tvMac as well. Only a non-empty MAC is hashed, so an empty one
     * leaves tvMacMd5 null; since tvMac then holds "", later calls return null without reading
     * again.
     */
    public static String getTvMacMd5(Context context) {
        if (tvMacMd5 != null) {
            return tvMacMd5;
        } else {
            tvMac = readTvMac(context);
            if (tvMac != null && !tvMac.isEmpty()) {
                tvMacMd5 = toMd5(tvMac);
            } else {
                Logger.debug("Utils", "failed to get tv mac");
            }

            if (tvMacMd5 == null || tvMacMd5.isEmpty()) {
                Logger.debug("Utils", "falied to get tv mac id");
            }

            return tvMacMd5;
        }
    }

    /**
     * Never returns null. The order is: the cached tvMac, then the mi_device_mac global setting on
     * API 17 and later, then a source chosen per product. Failures in the settings read are
     * ignored and fall through to the product-based lookup.
     */
    public static String readTvMac(Context context) {
        if (tvMac != null) {
            return tvMac;
        } else if (Build.VERSION.SDK_INT >= 17) {
            try {
                String deviceMac = Settings.Global.getString(context.getContentResolver(), "mi_device_mac");
                if (!TextUtils.isEmpty(deviceMac)) {
                    return deviceMac;
                }
            } catch (Exception e) {
            }
        }

        try {
            String mac = "";
            String product = Build.PRODUCT;
            String model = SystemPropertyUtils.get("ro.product.model", "");
            boolean useEthernet = TextUtils.equals("tv", getTvProductCategory());
            useEthernet = useEthernet && !"batman".equals(product) && !"conan".equals(product);
            // The |= adds the two products named here regardless of their category.
            useEthernet |= "augustrush".equals(product) || "casablanca".equals(product);
            // The first product reads a Bluetooth address property. && binds tighter than ||, so
            // the model check in the next test applies only to the first product name it lists.
            // The ethernet-class products read eth0, and all others fall back to ro.boot.btmac.
            if (TextUtils.equals("me2", product)) {
                mac = SystemPropertyUtils.get("persist.service.bdroid.bdaddr", "");
            } else if (TextUtils.equals("transformers", product) && TextUtils.equals("MiBOX4C", model) || TextUtils.equals("dolphin-zorro", product)) {
                mac = readFirstLine("/sys/class/net/wlan0/address");
            } else if (useEthernet) {
                mac = readFirstLine("/sys/class/net/eth0/address");
            } else {
                mac = SystemPropertyUtils.get("ro.boot.btmac", "");
            }

            // Surrounding whitespace is trimmed, and a read that produced nothing gives "" rather
            // than null.
            return !TextUtils.isEmpty(mac) ? mac.trim() : "";
        } catch (Exception e) {
            Logger.debug("Utils", "getMiTvMac exception", e);
            return "";
        }
    }

    /**
     * Returns the first line without its terminator, or "" when the file is empty, missing or
     * unreadable. The reader is closed on every path, and close errors are ignored.
     */
    private static String readFirstLine(String path) {
        String result = "";
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path)), 512);
            String line = reader.readLine();
            if (line != null) {
                result = result + line;
            }
        } catch (Exception e) {
            Logger.error("Utils", "catEntry exception", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    /**
     * The package lookup runs once; if it fails, the cached null keeps the answer false for the
     * rest of the process.
     */
    static boolean hasValidSignature(Context context) {
        if (signatures == null) {
            signatures = new Signature[]{getAndroidSignature(context)};
        }

        return signatures[0] != null && signatures[0].equals(EXPECTED_SIGNATURE);
    }

    /**
     * Loads a configuration manager by reflection, asks it for the product category, and matches
     * that against four constants of a context class, giving "tv", "box", "tvbox" or "projector".
     * Missing classes or any reflection or parse failure are logged and give "", as does a
     * category that matches none.
     */
    private static String getTvProductCategory() {
        String category = "";

        try {
            Class<?> managerClass = Class.forName("mitv.common.ConfigurationManager");
            // getInstance is static, so the receiver passed to invoke is ignored.
            Object manager = managerClass.getMethod("getInstance", new Class[0]).invoke(managerClass);
            int productCategory;
            // Both sides go through String.valueOf and parseInt, so they compare as ints whatever
            // boxed type the calls return. A null static field becomes the text "null", which
            // fails to parse and ends in the catch.
            if ((productCategory = Integer.parseInt(String.valueOf(managerClass.getMethod("getProductCategory").invoke(manager)))) == Integer.parseInt(
                    String.valueOf((Object) getStaticField(Class.forName("mitv.tv.TvContext"), "PRODUCT_CATEGORY_MITV"))
            )) {
                return "tv";
            }

            if (productCategory == Integer.parseInt(
                String.valueOf((Object) getStaticField(Class.forName("mitv.tv.TvContext"), "PRODUCT_CATEGORY_MIBOX"))
            )) {
                return "box";
            }

            if (productCategory == Integer.parseInt(
                String.valueOf((Object) getStaticField(Class.forName("mitv.tv.TvContext"), "PRODUCT_CATEGORY_MITVBOX"))
            )) {
                return "tvbox";
            }

            if (productCategory == Integer.parseInt(
                String.valueOf((Object) getStaticField(Class.forName("mitv.tv.TvContext"), "PRODUCT_CATEGORY_MIPROJECTOR"))
            )) {
                return "projector";
            }
        } catch (Exception e) {
            Logger.error("Utils", "get tv product exception", e);
        }

        return category;
    }

    /**
     * Reads a static field by name, non-public ones included, through setAccessible. The cast to T
     * is unchecked here, so a wrong T fails later at the caller. A missing field is logged and
     * gives null.
     */
    private static <T> T getStaticField(Class<?> clazz, String fieldName) {
        try {
            Field field;
            (field = clazz.getDeclaredField(fieldName)).setAccessible(true);
            return (T) field.get((Object)null);
        } catch (Exception e) {
            Logger.error("Utils", "get staticV variable exception", e);
            return null;
        }
    }

    private static Signature getAndroidSignature(Context context) {
        try {
            // Flag 64 is PackageManager.GET_SIGNATURES, which fills the signatures array that
            // firstSignature reads; any failure gives null.
            PackageInfo info = context.getPackageManager().getPackageInfo("android", 64);
            return firstSignature(info);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only the first signer is used; the result is null when the info or its array is null or
     * empty.
     */
    private static Signature firstSignature(PackageInfo info) {
        return info != null && info.signatures != null && info.signatures.length > 0 ? info.signatures[0] : null;
    }

    /**
     * Cells can be read only with fine location.
     */
    public static boolean canReadCells(Context context) {
        return PermissionUtil.hasPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Pushed cell changes are only read while location is on.
     */
    public static boolean shouldUpdateCells(Context context) {
        return isLocationEnabled(context);
    }

    /**
     * Scan results are of use, and given by the platform, only while location is on.
     */
    public static boolean isWifiScanNeeded(Context context) {
        return isLocationEnabled(context);
    }

    /**
     * The request signing key of China builds: the device's IMEI hash, null when unreadable.
     */
    public static String getAppKey() {
        return getImeiMd5();
    }

    /**
     * Runs the OAID lookup and caching as a side effect. A null context gives false unless an OAID
     * was cached earlier.
     */
    public static boolean isOaidAvailable(Context context) {
        return !TextUtils.isEmpty(getOaid(context));
    }

    // The OS flavour's versions. A plain Android build sets none of these properties, so they
    // read as "" and the user values are not supported.
    public static String getMiuiPVersion() {
        return SystemPropertyUtils.get("ro.miui.ui.version.name", "");
    }

    public static String getMiuiCVersion() {
        return SystemPropertyUtils.get("ro.miui.ui.version.code", "");
    }

    /**
     * The context is not read; support depends only on the version-name property being set.
     */
    public static boolean isMiuiUserSupported(Context context) {
        return !getMiuiPVersion().isEmpty();
    }

    /**
     * Joins the two with "_", e.g. name "X" and app version "1.0" give "X_1.0"; without the
     * property the result starts with "_".
     */
    public static String getUserVersionName(Context context) {
        return getMiuiPVersion() + "_" + getAppVersionName(context);
    }

    /**
     * Uses the Wi-Fi MAC hash; the context is not read.
     */
    public static String getMiuiUserKey(Context context) {
        return getMacMd5();
    }

    public static String getProduct() {
        return SystemPropertyUtils.get("ro.product.name", "");
    }

    public static String getModelCode() {
        return SystemPropertyUtils.get("ro.product.device", "");
    }

    /**
     * Major and minor numbers of the build's incremental version, e.g. 14 and 0 for
     * "V14.0.5.0.TKHCNXM"; -1 when missing or not a number.
     */
    public static int getMiuiMajorVersion() {
        return versionPart(0);
    }

    public static int getMiuiMinorVersion() {
        return versionPart(1);
    }

    /**
     * Strips any leading non-digit prefix and splits on dots, e.g. "alpha12.3" becomes "12.3",
     * giving 12 and 3. An empty version splits to one empty part that fails to parse. An index
     * past the end, or any non-numeric part, gives -1.
     */
    private static int versionPart(int index) {
        String[] parts = getDeviceVersion().replaceFirst("^[^0-9]*", "").split("\\.");
        try {
            return Integer.parseInt(parts[index]);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * On Android 12 (API level 31) and later, adds FLAG_IMMUTABLE to the flags when
     * {@code isImmutable} is {@code true}, otherwise FLAG_MUTABLE.
     *
     * @param baseFlags   the base PendingIntent flags.
     * @param isImmutable whether FLAG_IMMUTABLE is added instead of FLAG_MUTABLE.
     * @return the resulting flags.
     */
    public static int addPendingIntentFlag(int baseFlags, boolean isImmutable) {
        int flags = Build.VERSION.SDK_INT >= 31 ? baseFlags | (isImmutable ? 67108864 : 33554432) : baseFlags;
        return flags;
    }

    public static boolean isOne(int value) {
        return value == 1;
    }

    /**
     * Whether a dump may show the last fix: with debug logging on, or on a build that is not a
     * stable release.
     */
    public static boolean isDumpAllowed(Context context) {
        return com.xiaomi.location.common.LocationSdk.logDebug || !"stable".equals(getBuildType());
    }
}
