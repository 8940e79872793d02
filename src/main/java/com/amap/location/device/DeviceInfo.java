/*
 * Supplies device and app identifiers through the Adapter interface. Telephony IDs, serial, MAC,
 * build fields, package name and version info come from Android APIs, while tid, adiu and oaid are
 * read from a shared preference store in StringCodec-encoded form. A DeviceInfoConfig can switch
 * off the IMEI, IMSI, serial, MAC and tid reads. With onceOnly set, it lets IMEI, IMSI and MAC
 * each be attempted once per instance, after which they return an empty string. Caught failures
 * become an empty string or 0.
 */
package com.amap.location.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.amap.location.support.AppHub;
import com.amap.location.support.util.MacUtil;
import com.amap.location.support.device.Adapter;
import com.amap.location.support.prefs.Prefs;
import com.amap.location.support.util.LocationFormatter;
import com.amap.location.support.util.StringCodec;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;

public class DeviceInfo implements Adapter {
    /**
     * Preference store shared by all instances; getSpCache creates it on first use.
     */
    private static Prefs spStore;
    /**
     * Per-instance flags recording that a read was attempted; they are consulted only when
     * config.onceOnly is set.
     */
    private boolean imeiRead = false;
    private boolean imsiRead = false;
    private boolean macRead = false;
    private DeviceInfoConfig config;

    public DeviceInfo(DeviceInfoConfig config) {
        this.config = config;
        // A null config falls back to the defaults: reads enabled and repeat reads allowed.
        if (this.config == null) {
            this.config = new DeviceInfoConfig();
        }
    }

    @Override
    public String getImei() {
        String imei = "";
        if (!this.config.enabled || this.config.onceOnly && this.imeiRead) {
            return imei;
        }
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // API 26 and above use getImei; older levels use getDeviceId. A missing permission
            // throws, which is caught and leaves the result empty.
            imei = Build.VERSION.SDK_INT >= 26 ? tm.getImei() : tm.getDeviceId();
        } catch (Throwable ignore) {
        }

        // Marked even when the read failed, so under onceOnly the first attempt is the only one.
        this.imeiRead = true;
        return imei;
    }

    @Override
    public String getTid() {
        if (!this.config.enabled) {
            return "";
        }
        try {
            // setTid stores the value encoded, so it is decoded here; an absent key passes null to
            // decode.
            String tid = getSpCache().getString("tid", null);
            return StringCodec.decode(tid);
        } catch (Exception ignore) {
            return "";
        }
    }

    @Override
    public void setTid(String tid) {
        // Empty values are never stored, so this method cannot clear an existing tid.
        if (!LocationFormatter.isEmpty(tid)) {
            try {
                getSpCache().putString("tid", StringCodec.encode(tid));
                getSpCache().commit();
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public String getAdiu() {
        // Unlike getTid, adiu and oaid are returned whatever config.enabled says.
        try {
            String adiu = getSpCache().getString("adiu", null);
            return StringCodec.decode(adiu);
        } catch (Exception ignore) {
            return "";
        }
    }

    @Override
    public void setAdiu(String adiu) {
        if (!LocationFormatter.isEmpty(adiu)) {
            try {
                getSpCache().putString("adiu", StringCodec.encode(adiu));
                getSpCache().commit();
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public String getOaid() {
        try {
            String oaid = getSpCache().getString("oaid", null);
            return StringCodec.decode(oaid);
        } catch (Exception ignore) {
            return "";
        }
    }

    @Override
    public String getImsi() {
        String imsi = "";
        // The IMSI is never read above API 28; getSubscriberId is not attempted there.
        if (!this.config.enabled || Build.VERSION.SDK_INT > 28 || this.config.onceOnly && this.imsiRead) {
            return imsi;
        }
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            imsi = tm.getSubscriberId();
        } catch (Exception ignore) {
        }

        // As with IMEI, the attempt counts under onceOnly even when it failed.
        this.imsiRead = true;
        return imsi;
    }

    @Override
    public String getSerial() {
        if (!this.config.enabled) {
            return "";
        }
        String serial = "";
        try {
            // Build.getSerial needs a permission on API 26 and above and throws SecurityException
            // without it; only that exception is caught here.
            serial = Build.VERSION.SDK_INT >= 26 ? Build.getSerial() : Build.SERIAL;
        } catch (SecurityException ignore) {
        }

        return serial;
    }

    @Override
    public String getModel() {
        // Build string fields can be null, so model, manufacturer and brand are turned into an
        // empty string instead.
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    @Override
    public String getManufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }

    @Override
    public String getBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    @Override
    public int getSdkLevel() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public String getOsRelease() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public long getMacAsLong() {
        if (!this.config.enabled) {
            return 0L;
        }

        // Goes through getMacAddress, so under onceOnly a MAC that getMacAddress already consumed
        // makes this return 0.
        String macAddress = getMacAddress();
        if (macAddress != null && macAddress.length() > 0) {
            // Example: "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF" before MacUtil.parseMac turns it
            // into a number; an empty read gives 0.
            String realMac = macAddress.replace(":", "");
            if (realMac != null && realMac.length() > 0) {
                return MacUtil.parseMac(realMac);
            }
        }

        return 0L;
    }

    @Override
    public String getMacAddress() {
        if (!this.config.enabled) {
            return "";
        }

        if (this.config.onceOnly && this.macRead) {
            return "";
        }

        try {
            WifiManager wifi = (WifiManager) AppContext.getContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                WifiInfo info = wifi.getConnectionInfo();
                if (info != null) {
                    String macAddress = info.getMacAddress();
                    // The flag is set as soon as connection info arrives, before the fallback, so
                    // a later empty result still uses up the single onceOnly attempt.
                    this.macRead = true;
                    // Newer systems report a fixed placeholder; read the wlan0 interface instead
                    if (Build.VERSION.SDK_INT >= 23 && macAddress != null && macAddress.equals("02:00:00:00:00:00")) {
                        macAddress = getWlanMacAddress();
                    }

                    if (macAddress != null && macAddress.length() > 0) {
                        return macAddress;
                    }
                }
            }
        } catch (Exception ignore) {
        }

        return "";
    }

    /**
     * Looks for the first interface named wlan0, ignoring case, and formats its hardware address
     * as colon-separated uppercase hex. Returns an empty string when there is no such interface,
     * no address, or an error.
     */
    private static String getWlanMacAddress() {
        String macAddress = "";
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces != null) {
                for (NetworkInterface nif : Collections.list(interfaces)) {
                    if (nif.getName().equalsIgnoreCase("wlan0")) {
                        byte[] macBytes = null;
                        if (Build.VERSION.SDK_INT >= 9) {
                            macBytes = nif.getHardwareAddress();
                        }

                        if (macBytes == null) {
                            return "";
                        }

                        StringBuilder builder = new StringBuilder();

                        for (byte b : macBytes) {
                            // %02X prints each byte as two hex digits, and negative bytes as their
                            // unsigned value. For example, bytes 0x0A and 0xFF give "0A:FF:".
                            builder.append(String.format("%02X:", b));
                        }

                        if (builder.length() > 0) {
                            // Drops the trailing colon, so "0A:FF:" becomes "0A:FF"; an empty
                            // address leaves the builder empty.
                            builder.deleteCharAt(builder.length() - 1);
                        }

                        return builder.toString();
                    }
                }
            }
        } catch (Throwable ignore) {
        }
        return macAddress;
    }

    @Override
    public String[] getVersionInfo() {
        // Returns the cached AppInfo array: version name, version code, label.
        return AppInfo.loadVersionInfo();
    }

    @Override
    public String getPackageName() {
        try {
            return AppContext.getContext().getPackageName();
        } catch (Exception ignore) {
            return "";
        }
    }

    private static Prefs getSpCache() {
        if (spStore == null) {
            spStore = AppHub.getPrefsFactory().getPrefs("sp_common");
        }
        return spStore;
    }

    public static class DeviceInfoConfig {
        public boolean enabled = true;
        /**
         * When true, IMEI, IMSI and MAC are each attempted once per DeviceInfo instance.
         */
        public boolean onceOnly = false;
    }
}
