/*
 * All state lives in the sp_offline_download prefs: a day number with three daily counters, plus
 * the last clear and fade times in milliseconds. Readers go through today, which returns 0 for any
 * counter written on an earlier day. recordDownload rewrites all the counters together under the
 * current day. isDue both checks and records, so each call that returns true also restarts its
 * interval.
 */
package com.amap.location.offline.util;

import com.amap.location.support.AppHub;
import com.amap.location.support.prefs.Prefs;

/**
 * When the offline data may be downloaded and maintained: counts of today's downloads and the
 * times of the last cache clear and frequency fade, kept in prefs.
 */
public class ConnectionUtils {
    /**
     * One day in milliseconds; day numbers are now() / DAY, so the counters roll over every
     * 86,400,000 ms of the clock.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private static Prefs prefs() {
        return AppHub.getPrefsFactory().getPrefs("sp_offline_download");
    }

    private static long now() {
        return AppHub.getClock().currentTimeMillis();
    }

    /** Today's value of a counter; counters start again each day. */
    private static int today(String key) {
        Prefs p = prefs();
        // A stale day number makes every counter read 0 without clearing it; the next
        // recordDownload overwrites them.
        return p.getLong("day", -1) == now() / DAY ? p.getInt(key, 0) : 0;
    }

    /** True once every intervalDays; the first call only starts the count. */
    public static boolean isCacheClearDue(long intervalDays) {
        return isDue("last_clear", intervalDays * DAY);
    }

    /** True once a day. */
    public static boolean isFrequencyFadeDue() {
        return isDue("last_fade", DAY);
    }

    /**
     * Example with a one-day interval: the first call finds last at 0, stores now and returns
     * false. A call 3 hours later returns false. A call 25 hours after the first stores the new
     * time and returns true.
     */
    private static boolean isDue(String key, long interval) {
        Prefs p = prefs();
        long last = p.getLong(key, 0);
        if (last > 0 && now() - last < interval) {
            return false;
        }
        p.putLong(key, now());
        p.commit();
        return last > 0;
    }

    /** The Wi-Fi download got all that the server had today. */
    public static boolean isWifiDownloadFinished() {
        return today("wifi_finished") > 0;
    }

    public static boolean isUnderDownloadLimit(int limit) {
        return today("count") < limit;
    }

    public static boolean isUnderMobileLimit(int limit) {
        return today("mobile_count") < limit;
    }

    /** Counts one download on the network type (1 mobile, 2 Wi-Fi); finished: nothing was left. */
    public static void recordDownload(int networkType, boolean finished) {
        // Each counter is read through today, so the first download of a new day starts from 1
        // instead of adding to yesterday's totals.
        int count = today("count") + 1;
        int mobile = today("mobile_count") + (networkType == 1 ? 1 : 0);
        // Mobile downloads also add to mobile_count; only a Wi-Fi download that left nothing on
        // the server raises wifi_finished.
        int wifiFinished = today("wifi_finished") + (networkType == 2 && finished ? 1 : 0);
        Prefs p = prefs();
        p.putLong("day", now() / DAY);
        p.putInt("count", count);
        p.putInt("mobile_count", mobile);
        p.putInt("wifi_finished", wifiFinished);
        p.commit();
    }
}
