/*
 * Stores and reads offline positions that are encrypted per key. A cell tower, a Wi-Fi BSSID or a
 * raw key string is hashed through DeviceUtils.toMd5 into a CacheKey, and the last 16 characters
 * of that hash become the AES key for that one entry. encodeLocation turns a location into
 * encrypted JSON before OfflineDataHelper saves it. parseEntry reverses this when getLocation or
 * getLocationByCell reads an entry back by its key. The instance also buffers Wi-Fi hit counts in
 * memory and writes them out at most about every five minutes, while cleanExpiredCache prunes
 * stored entries by age and count using limits from NlpConfig.
 */
package com.xiaomi.location.offline2;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.xiaomi.location.common.db.CacheEntry;
import com.xiaomi.location.common.jni.Coder;
import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.common.status.CellTower;
import com.xiaomi.location.common.status.WifiInfo2;
import com.xiaomi.location.common.util.DeviceUtils;
import com.xiaomi.location.nlp.NlpConfig;
import com.xiaomi.location.offline.OfflineDataHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 离线数据
 */
public class LocationCache {

    private static final String TAG = "LocationOffline";

    private Context context;

    /**
     * Per-BSSID hit counts not yet written to storage; access is guarded by synchronizing on the
     * map itself, and the map is cleared after each save.
     */
    private final Map<String, Integer> pendingWifiCounts = new HashMap<>();
    /**
     * Wall-clock time of the last save of pendingWifiCounts; 0 means recordWifiHits has not run
     * yet, so its first call only starts the timer.
     */
    private long lastFlushTime;

    /**
     * 缓存key
     */
    public static class CacheKey {

        /**
         * Last 16 characters of key, used as the AES key for this entry's data; when the key is
         * shorter than 16 characters the whole key is used instead.
         */
        public String suffix;

        public String key;

        /**
         * WIFI缓存key
         */
        public static CacheKey fromWifi(WifiInfo2 wifi) {
            // Hashing "WIFI" followed by the BSSID gives the same key as fromRawKey("WIFI" +
            // bssid), so entries saved that way are found by this lookup.
            String k = DeviceUtils.toMd5(String.format("WIFI%s", wifi.bssid));
            if (k != null) {
                return new CacheKey(k);
            }
            return null;
        }

        public static CacheKey fromRawKey(String key) {
            // Hashes the given string as it is; a null string gives a null CacheKey.
            if (key != null) {
                String k = DeviceUtils.toMd5(key);
                return new CacheKey(k);
            }
            return null;
        }

        public static CacheKey fromCell(CellTower cell) {
            String k = DeviceUtils.toMd5(cell.getCellKey());
            if (k != null) {
                return new CacheKey(k);
            }
            return null;
        }

        public CacheKey(String k) {
            key = k;
            try {
                // For a 32-character key suffixStart is 16 and suffix covers characters 16 to 31;
                // a shorter key gives a negative start, substring throws, and the catch keeps the
                // whole key as the suffix.
                int suffixStart = key.length() - 16;
                suffix = key.substring(suffixStart);
            } catch (Exception ex) {
                suffix = k;
                Logger.error(TAG, "OfflineKey", ex);
            }
        }
    }

    public LocationCache(Context context) {
        this.context = context;
    }

    /**
     * 清除过期的缓存
     */
    public void cleanExpiredCache() {
        // Both cutoffs lie before now: with entryMaxAgeDays of 30 the entry cutoff is currentTime
        // minus 30 × 86,400,000 ms, computed in long arithmetic because DAY_IN_MILLIS is a long.
        int entryMaxAgeDays = NlpConfig.getInstance().getOfflineEntryMaxAgeDays();
        int dataMaxAgeDays = NlpConfig.getInstance().getOfflineDataMaxAgeDays();
        int maxCount = NlpConfig.getInstance().getMaxCacheSize();
        long currentTime = System.currentTimeMillis();

        Logger.debug(TAG, "clean expired location offline");
        OfflineDataHelper.getInstance().deleteOldEntries(context, maxCount,
                currentTime - entryMaxAgeDays * DateUtils.DAY_IN_MILLIS,
                currentTime - dataMaxAgeDays * DateUtils.DAY_IN_MILLIS);
    }

    /**
     * Decrypts a stored entry with the suffix of its own key and reads lat, lon and an optional
     * acc from the JSON; returns null when decryption yields nothing or lat or lon can't be read,
     * so callers must check for null.
     */
    public static Location parseEntry(CacheEntry entry) {
        CacheKey key = new CacheKey(entry.getKey());

        double lat;
        double lon;
        int acc;
        try {

            byte[] decryptByte = Coder.aesDecrypt(key.suffix.getBytes("UTF-8"), "AES", entry.getData());
            if (decryptByte == null) {
                Logger.error(TAG, "decrypt failed");
                return null;
            }
            JSONObject jsonObject = new JSONObject(new String(decryptByte, "UTF-8"));
            lat = jsonObject.getDouble("lat");
            lon = jsonObject.getDouble("lon");
            try {
                // Accuracy is optional: a missing or non-numeric acc becomes -1 instead of failing
                // the whole entry, and the double is truncated, so 12.7 becomes 12.
                acc = (int) jsonObject.getDouble("acc");
            } catch (Exception e) {
                Logger.error(TAG, "parse entry fail: " + e);
                acc = -1;
            }
        } catch (Exception e) {
            Logger.error(TAG, "parse entry failed: " + e);
            return null;
        }

        Location loc = new Location("");
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        loc.setAccuracy(acc);
        return loc;
    }

    /**
     * 离线定位加密
     */
    public static byte[] encodeLocation(CacheKey key, Location loc) {
        // Writes the same lat, lon and acc fields that parseEntry reads and encrypts them with
        // key.suffix, so an entry only decrypts under the key it was saved with; returns null on
        // any failure.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("lat", loc.getLatitude());
            jsonObject.put("lon", loc.getLongitude());
            jsonObject.put("acc", loc.getAccuracy());

            return Coder.aesEncrypt(key.suffix.getBytes("UTF-8"), "AES", jsonObject.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            Logger.error(TAG, "convert failed:" + e);
        }

        return null;
    }

    /**
     * 获取基站定位
     */
    public Location getLocationByCell(CellTower cell) {
        if (cell == null) {
            return null;
        }
        CacheKey key = CacheKey.fromCell(cell);

        if (key != null) {
            CacheEntry entry = OfflineDataHelper.getInstance().queryEntry(context, key.key);
            if (entry != null) {
                // Unlike getLocation, this result carries no extras bundle with the entry type.
                Location loc = parseEntry(entry);

                return loc;
            }
        }
        return null;
    }

    /**
     * 获取Cache中的定位
     */
    public Location getLocation(CacheKey key) {
        if (key != null) {
            CacheEntry entry = OfflineDataHelper.getInstance().queryEntry(context, key.key);
            if (entry != null) {
                Location loc = parseEntry(entry);
                if (loc != null) {
                    // The entry's stored type reaches the caller through the location extras under
                    // "type".
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", entry.getType());
                    loc.setExtras(bundle);
                }
                return loc;
            }
        }
        return null;
    }

    /**
     * 记录离线命中次数
     */
    public void recordWifiHits(List<String> bssids, int delta) {
        // Locking the map keeps concurrent callers from losing increments between the get and the
        // put.
        synchronized (pendingWifiCounts) {
            for (String bssid : bssids) {
                Integer cur = pendingWifiCounts.get(bssid);
                if (cur == null) {
                    cur = 0;
                }
                // Prevents int overflow: once adding delta would reach or pass Integer.MAX_VALUE,
                // the count restarts at 1 instead of wrapping negative, e.g. cur of MAX_VALUE - 1
                // with delta 1 becomes 1.
                if (cur >= Integer.MAX_VALUE - delta) {
                    cur = 1;
                } else {
                    cur += delta;
                }
                pendingWifiCounts.put(bssid, cur);
            }

            // 每5分钟保存一次命中次数
            long uptime = System.currentTimeMillis();
            if (lastFlushTime == 0) {
                lastFlushTime = uptime;
            } else if (Math.abs(uptime - lastFlushTime) > 5 * 60 * 1000) {
                lastFlushTime = uptime;

                // A save happens only when a call arrives more than 300,000 ms after the last one;
                // hits recorded in between stay in memory until such a call comes.
                OfflineDataHelper.getInstance().saveRefCounts(context, pendingWifiCounts);
                pendingWifiCounts.clear();
            }
        }

    }
}
