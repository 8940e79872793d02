/*
 * Thin wrappers over ScanUtil's conversions, plus the key of a record's main cell. The string form
 * and the long form each have two names that return the same result.
 */
package com.amap.location.offline.util;

import com.amap.location.scan.sort.ScanUtil;
import com.amap.location.support.model.FpsRecord;

/** Keys of the offline cache: cell keys and access point MACs turned into numeric ids. */
public class CacheKeys {
    public static long toKey(String key) {
        return ScanUtil.macToLong(key);
    }

    public static long cellIdOf(String key) {
        return ScanUtil.macToLong(key);
    }

    public static long toKey(long mac) {
        return ScanUtil.longToMac(mac);
    }

    public static long apIdOf(long mac) {
        return ScanUtil.longToMac(mac);
    }

    /** Key of the record's main cell, "" when it has none. */
    public static String buildCellKey(FpsRecord record) {
        // A null record, or one with no main cell, gives the empty string rather than null.
        return record == null || record.mainCell == null ? "" : record.mainCell.getFullKey();
    }
}
