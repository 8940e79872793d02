/*
 * Keeps the location module's settings and day markers in the private SharedPreferences file "DC",
 * and builds the text record for a location fix, a cell list and a Wi-Fi scan. Every accessor
 * first calls ensureContext to borrow LocationClient.mContext. It then opens prefs lazily and, for
 * writes, reuses one cached editor whose commit writes synchronously. With no context, writes do
 * nothing and reads return the same default they use for a missing key. buildLocationString fills
 * its Wi-Fi fields through formatWifiLevels and formatWifiTimes, and the date checks compare
 * "yyyyMMdd" strings from formatDate with stored values.
 */
package com.baidu.location.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.baidu.location.LocationClient;
import com.baidu.location.crypto.DebugFlags;
import com.baidu.location.provider.WifiInfo2;
import com.baidu.location.provider.WifiScanResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationStore {

    /**
     * formatWifiTimes writes its ages only when the largest one is above this value.
     */
    private static final long minDelay = 10;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private Context context;

    /**
     * Copies the shared context once it exists. Until then context stays null, so calls made
     * before LocationClient sets mContext fall back to defaults and store nothing.
     */
    private void ensureContext() {
        if (context == null && LocationClient.mContext != null) {
            context = LocationClient.mContext;
        }
    }

    public static LocationStore getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Joins "BSSID;level;" entries with "|". Returns an empty string for a null or empty scan, or
     * when no examined entry is usable.
     */
    private String formatWifiLevels(WifiScanResult scanResult) {
        if (scanResult == null || scanResult.wifiList == null || scanResult.wifiList.size() < 1) {
            return "";
        }
        boolean f = true;
        // Only the first 15 results are examined. Entries skipped among them are not replaced by
        // later ones, so fewer than 15 can appear.
        int len = 15;
        StringBuffer s = new StringBuffer(512);
        int n = scanResult.wifiList.size();
        if (n <= 15) {
            len = scanResult.wifiList.size();
        }

        for (int i = 0; i < len; i++) {
            // Entries with a zero level or no BSSID are left out. formatWifiTimes uses the same
            // test, so both fields cover the same entries.
            if (scanResult.wifiList.get(i).level == 0 || scanResult.wifiList.get(i).BSSID == null) continue;
            if (f) {
                f = false;
            } else {
                s.append("|");
            }
            s.append(scanResult.wifiList.get(i).BSSID.replace(":", ""));
            int val = scanResult.wifiList.get(i).level;
            // The level is written as an absolute value: BSSID "aa:bb:cc:dd:ee:ff" at -65 gives
            // "aabbccddeeff;65;".
            if (val < 0) val = -val;
            s.append(String.format(Locale.CHINA, ";%d;", val));
        }
        // f is still true only when every examined entry was skipped.
        if (f) {
            return "";
        } else {
            return s.toString();
        }
    }

    /**
     * Lists the ages of the entries that formatWifiLevels keeps. The first age is written whole
     * and each later one as its difference from the first, every slot followed by "|".
     */
    private String formatWifiTimes(WifiScanResult scanResult) {
        if (scanResult == null || scanResult.wifiList == null || scanResult.wifiList.size() < 1) {
            return "";
        }
        boolean f = true;
        boolean timeable = false;
        long t = 0;
        List<Long> tl = new ArrayList<Long>();
        long max = 0;
        // elapsedRealtimeNanos exists from API 17. Below that, or when the call throws an Error, t
        // stays 0 and no ages are gathered, so the field comes out empty.
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                // Now in microseconds: nanoseconds divided by 1000.
                t = SystemClock.elapsedRealtimeNanos() / 1000;
            } catch (Error e) {
            }
            if (t > 0) timeable = true;
        }
        int len = 15;
        int n = scanResult.wifiList.size();
        if (n <= 15) {
            len = scanResult.wifiList.size();
        }
        for (int i = 0; i < len; i++) {
            if (scanResult.wifiList.get(i).level == 0 || scanResult.wifiList.get(i).BSSID == null) continue;
            f = false;
            if (timeable) {
                long time = 0;
                try {
                    // The difference from the entry's timestamp is divided by 1,000,000. For
                    // example, t = 5,000,000,000 and timestamp 4,988,000,000 give 12. If this
                    // throws, 0 is recorded for that entry.
                    time = (t - scanResult.wifiList.get(i).timestamp) / 1000000;
                } catch (Throwable e) {
                    if (DebugFlags.debugEnabled) {
                        e.printStackTrace();
                    }
                }
                tl.add(time);
                if (time > max) {
                    max = time;
                }
            }
        }
        // Stays empty unless some entry was kept, the largest age is above minDelay and the first
        // age is positive.
        StringBuffer v = new StringBuffer(128);
        boolean first = true;
        // first age written in full, the rest as non-zero differences to it
        if (!f && max > minDelay && tl.size() > 0 && tl.get(0) > 0) {
            long s = tl.get(0);
            for (long k : tl) {
                if (first) {
                    v.append(k);
                    first = false;
                } else {
                    // Ages 12, 12 and 15 give "12||3|": a zero difference leaves its slot empty,
                    // and a smaller age gives a negative difference.
                    k -= s;
                    if (k != 0) {
                        v.append("" + k);
                    }
                }
                v.append("|");
            }
        }
        return v.toString();
    }

    /**
     * Produces "fix$time&cells&levels&ages&&". Every section keeps its separators when its source
     * is null or empty. For example, no location, no cells and no scan give "&&&&&&$&&&&&".
     */
    public String buildLocationString(List<WifiInfo2> cells, WifiScanResult scanResult, Location location, int applyInterval) {
        StringBuffer wifidata = new StringBuffer(1024);
        // The fix is time in seconds, "longitude;latitude", speed, accuracy, bearing, altitude and
        // applyInterval, joined by "&". The six ampersands for a missing fix keep the same field
        // count.
        if (location != null) {
            wifidata.append(location.getTime() / 1000 + "&");
            wifidata.append(location.getLongitude() + ";" + location.getLatitude() + "&");
            wifidata.append(location.getSpeed() + "&");
            wifidata.append(location.getAccuracy() + "&");
            wifidata.append(location.getBearing() + "&");
            wifidata.append(location.getAltitude() + "&");
            wifidata.append(applyInterval);
        } else {
            wifidata.append("&&&&&&");
        }
        wifidata.append("$");
        // The field after "$" takes the scan time in seconds when there is a scan. Otherwise it
        // takes the fix time, and with neither it stays empty.
        if (scanResult != null) {
            DebugLog.log("wifiTime = " + scanResult.getScanTime());
            wifidata.append(scanResult.getScanTime() / 1000);
        }
        if (scanResult == null && location != null) {
            wifidata.append(location.getTime() / 1000);
        }
        wifidata.append("&");
        if (cells != null && cells.size() != 0) {
            int i = 1;
            for (WifiInfo2 cell : cells) {
                if (cell == null) {
                    continue;
                }
                // Each cell is "mcc;mnc;lac;cid;networkType". Whether a "|" follows depends on the
                // count of entries written so far compared with cells.size().
                wifidata.append(String.format(Locale.CHINA, "%d;%d;%d;%d;%d", cell.mcc, cell.mnc, cell.lac, cell.cid, cell.networkType));
                if (i != cells.size()) wifidata.append("|");
                ++i;
            }
        }
        wifidata.append("&");
        // With a scan: levels, "&", ages and then "&&". Without one, "&&&" supplies the same three
        // separators.
        if (scanResult != null) {
            wifidata.append(formatWifiLevels(scanResult));
            wifidata.append("&");
            wifidata.append(formatWifiTimes(scanResult));
            wifidata.append("&&");
        } else {
            wifidata.append("&&&");
        }
        return wifidata.toString();
    }

    /**
     * Stored under "WS"; getWifiScanSpan reads it back with a default of 100.
     */
    public void setWifiScanSpan(int span) {
        ensureContext();
        if (context == null) return;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putInt("WS", span).commit();
    }

    /**
     * Stored under "LUT"; getLastUpdateTime returns 0 when the key is unset.
     */
    public void setLastUpdateTime(long time) {
        ensureContext();
        if (context == null) return;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putLong("LUT", time).commit();
    }

    /**
     * Stores "date-record" under "CCFFR", with the date from formatDate. A record that itself
     * contains "-" later splits into more than two parts, and isDayRecordToday and
     * getDayRecordValue then treat it as absent.
     */
    public void setDayRecord(String record) {
        ensureContext();
        String currentDate = formatDate(System.currentTimeMillis());
        String recordData = currentDate + "-" + record;
        if (context == null) return;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putString("CCFFR", recordData).commit();
    }

    /**
     * Stored under "IOPG" and read by isGpsOpened, which defaults to false.
     */
    public void setGpsOpened(boolean enabled) {
        ensureContext();
        if (context == null) return;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putBoolean("IOPG", enabled).commit();
    }

    /**
     * Returns 0 both without a context and when "LUT" was never written.
     */
    public long getLastUpdateTime() {
        ensureContext();
        if (context == null) return 0;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        return prefs.getLong("LUT", 0);
    }

    /**
     * Gives eight digits in the default time zone, so two stamps from the same local day compare
     * equal as strings. Returns "" only if formatting throws.
     */
    public String formatDate(long timestamp) {
        try {
            Date date = new Date(timestamp);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            return sdf.format(date);
        } catch (Exception e) {
            DebugLog.logError(e);
        }
        return "";
    }

    /**
     * Stored under "WEI"; getWifiErrInterval defaults to 30.
     */
    public void setWifiErrInterval(int interval) {
        ensureContext();
        if (context == null) return;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putInt("WEI", interval).commit();
    }

    /**
     * Stored under "WCT"; getWifiCacheTag defaults to "".
     */
    public void setWifiCacheTag(String tag) {
        ensureContext();
        if (context == null) return;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putString("WCT", tag).commit();
    }

    /**
     * Stored under "IOPW" and read by isWifiOpened.
     */
    public void setWifiOpened(boolean enabled) {
        ensureContext();
        if (context == null) return;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putBoolean("IOPW", enabled).commit();
    }

    /**
     * Returns the raw "date-record" string, or "" when there is none.
     */
    public String getDayRecord() {
        ensureContext();
        if (context == null) return "";
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        return prefs.getString("CCFFR", "");
    }

    /**
     * Stored under "GSN"; getSatelliteNum defaults to 2.
     */
    public void setSatelliteNum(int num) {
        ensureContext();
        if (context == null) return;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putInt("GSN", num).commit();
    }

    /**
     * Stored under "GCT"; getGpsCacheTag defaults to "".
     */
    public void setGpsCacheTag(String tag) {
        ensureContext();
        if (context == null) return;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putString("GCT", tag).commit();
    }

    /**
     * Stored under "IOPON" and read by isNetworkOpened.
     */
    public void setNetworkOpened(boolean enabled) {
        ensureContext();
        if (context == null) return;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putBoolean("IOPON", enabled).commit();
    }

    /**
     * Stored under "GEIT"; getGpsInterval defaults to 5.
     */
    public void setGpsInterval(int interval) {
        ensureContext();
        if (context == null) return;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putInt("GEIT", interval).commit();
    }

    /**
     * Stored under "IOD" and read by isOfflineEnabled.
     */
    public void setOfflineEnabled(boolean enabled) {
        ensureContext();
        if (context == null) return;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putBoolean("IOD", enabled).commit();
    }

    /**
     * True only when the stored record splits into exactly two parts, the first equals today's
     * formatDate value and the second is not empty. Any exception gives false.
     */
    public boolean isDayRecordToday() {
        try {
            String dayRecord = LocationStore.getInstance().getDayRecord();
            if (!TextUtils.isEmpty(dayRecord)) {
                String[] strings = dayRecord.split("-");
                if (strings != null && strings.length == 2) {
                    String currentDate = LocationStore.getInstance().formatDate(System.currentTimeMillis());
                    if (currentDate.equals(strings[0]) && !TextUtils.isEmpty(strings[1])) return true;
                }
            }
        } catch (Exception e) {
            DebugLog.logError(e);
        }
        return false;
    }

    /**
     * Takes ranges such as "8-12;20-23" with the end hour excluded: at hour 9 it returns true, at
     * 12 false. Blank pieces and pieces without exactly one "-" are skipped. A number that fails
     * to parse ends the loop and returns false, even when a later range would match.
     */
    public boolean isHourInRange(String hoursRange) {
        try {
            String hour = LocationStore.getInstance().getCurrentHour();
            int currentHour = Integer.parseInt(hour);
            if (!TextUtils.isEmpty(hoursRange)) {
                String[] strings = hoursRange.split(";");
                if (strings != null) {
                    for (String str : strings) {
                        if (!TextUtils.isEmpty(str)) {
                            String[] rangeStrings = str.split("-");
                            if (rangeStrings != null && rangeStrings.length == 2) {
                                int startHour = Integer.parseInt(rangeStrings[0]);
                                int endHour = Integer.parseInt(rangeStrings[1]);
                                if (currentHour >= startHour && currentHour < endHour) return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logError(e);
        }
        return false;
    }

    /**
     * Returns the date last stamped by setIrccDate, or "".
     */
    public String getIrccDate() {
        ensureContext();
        if (context == null) return "";
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        return prefs.getString("IRCC", "");
    }

    /**
     * Stored under "GEID"; getGpsCountThreshold defaults to 50.
     */
    public void setGpsCountThreshold(int threshold) {
        ensureContext();
        if (context == null) return;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putInt("GEID", threshold).commit();
    }

    /**
     * Stored under "IGCIC" and read by isGpsCacheEnabled.
     */
    public void setGpsCacheEnabled(boolean enabled) {
        ensureContext();
        if (context == null) return;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putBoolean("IGCIC", enabled).commit();
    }

    /**
     * Stamps today's formatDate value under "IRCC", so isIrccToday stays true until the local date
     * changes.
     */
    public void setIrccDate() {
        ensureContext();
        String currentDate = formatDate(System.currentTimeMillis());
        if (context == null) return;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putString("IRCC", currentDate).commit();
    }

    /**
     * Stored under "MONN"; getMaxNum defaults to 50.
     */
    public void setMaxNum(int maxNum) {
        ensureContext();
        if (context == null) return;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putInt("MONN", maxNum).commit();
    }

    /**
     * Stored under "IWCIC" and read by isWifiCacheEnabled.
     */
    public void setWifiCacheEnabled(boolean enabled) {
        ensureContext();
        if (context == null) return;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putBoolean("IWCIC", enabled).commit();
    }

    /**
     * Stored under "MDCZ"; getMaxCacheSize defaults to 300.
     */
    public void setMaxCacheSize(int size) {
        ensureContext();
        if (context == null) return;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putInt("MDCZ", size).commit();
    }

    /**
     * An empty stored date, including the case with no context, gives false.
     */
    public boolean isIrccToday() {
        String irccDay = LocationStore.getInstance().getIrccDate();
        if (!TextUtils.isEmpty(irccDay)) {
            String currentDate = LocationStore.getInstance().formatDate(System.currentTimeMillis());
            if (currentDate.equals(irccDay)) return true;
        }
        return false;
    }

    /**
     * Two-digit hour on the 24-hour clock, "00" to "23", which isHourInRange parses as an int.
     */
    public String getCurrentHour() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        return sdf.format(date);
    }

    /**
     * Stored under "MDRZ"; getMaxRecordSize defaults to 512.
     */
    public void setMaxRecordSize(int size) {
        ensureContext();
        if (context == null) return;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putInt("MDRZ", size).commit();
    }

    /**
     * Returns the text after the "-" of the day record, whatever day it was written on. Pair it
     * with isDayRecordToday to use only today's value.
     */
    public String getDayRecordValue() {
        try {
            String dayRecord = LocationStore.getInstance().getDayRecord();
            if (!TextUtils.isEmpty(dayRecord)) {
                String[] strings = dayRecord.split("-");
                if (strings != null && strings.length == 2 && !TextUtils.isEmpty(strings[1])) {
                    return strings[1];
                }
            }
        } catch (Exception e) {
            DebugLog.logError(e);
        }
        return "";
    }

    /**
     * Stored under "RIA"; getRetryAttempts defaults to 3.
     */
    public void setRetryAttempts(int attempts) {
        ensureContext();
        if (context == null) return;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putInt("RIA", attempts).commit();
    }

    /**
     * The flags below all return false without a context or when their key was never written.
     */
    public boolean isGpsOpened() {
        ensureContext();
        if (context == null) return false;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        return prefs.getBoolean("IOPG", false);
    }

    public boolean isWifiOpened() {
        ensureContext();
        if (context == null) return false;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        return prefs.getBoolean("IOPW", false);
    }

    public boolean isNetworkOpened() {
        ensureContext();
        if (context == null) return false;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        return prefs.getBoolean("IOPON", false);
    }

    public boolean isOfflineEnabled() {
        ensureContext();
        if (context == null) return false;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        return prefs.getBoolean("IOD", false);
    }

    /**
     * The numeric getters return the same default without a context as for a missing key, so
     * callers cannot tell the two cases apart.
     */
    public int getWifiScanSpan() {
        ensureContext();
        if (context == null) return 100;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        return prefs.getInt("WS", 100);
    }

    public int getWifiErrInterval() {
        ensureContext();
        if (context == null) return 30;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        return prefs.getInt("WEI", 30);
    }

    public String getWifiCacheTag() {
        ensureContext();
        if (context == null) return "";
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        return prefs.getString("WCT", "");
    }

    /**
     * Defaults to 2 satellites when unset.
     */
    public int getSatelliteNum() {
        ensureContext();
        if (context == null) return 2;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        return prefs.getInt("GSN", 2);
    }

    public int getGpsInterval() {
        ensureContext();
        if (context == null) return 5;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        return prefs.getInt("GEIT", 5);
    }

    /**
     * Shares its default of 50 with getMaxNum, but the value is stored under its own key.
     */
    public int getGpsCountThreshold() {
        ensureContext();
        if (context == null) return 50;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        return prefs.getInt("GEID", 50);
    }

    public String getGpsCacheTag() {
        ensureContext();
        if (context == null) return "";
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        return prefs.getString("GCT", "");
    }

    public boolean isGpsCacheEnabled() {
        ensureContext();
        if (context == null) return false;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        return prefs.getBoolean("IGCIC", false);
    }

    public int getMaxNum() {
        ensureContext();
        if (context == null) return 50;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        return prefs.getInt("MONN", 50);
    }

    /**
     * Defaults to 300 when unset.
     */
    public int getMaxCacheSize() {
        ensureContext();
        if (context == null) return 300;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        return prefs.getInt("MDCZ", 300);
    }

    /**
     * Defaults to 512 when unset.
     */
    public int getMaxRecordSize() {
        ensureContext();
        if (context == null) return 512;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        return prefs.getInt("MDRZ", 512);
    }

    /**
     * Defaults to 3 when unset.
     */
    public int getRetryAttempts() {
        ensureContext();
        if (context == null) return 3;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        return prefs.getInt("RIA", 3);
    }

    public boolean isWifiCacheEnabled() {
        ensureContext();
        if (context == null) return false;
        if (prefs == null) {
            prefs = context.getSharedPreferences("DC", Context.MODE_PRIVATE);
        }
        return prefs.getBoolean("IWCIC", false);
    }

    /**
     * The JVM loads this class on the first getInstance call, so exactly one LocationStore is
     * built.
     */
    private static class InstanceHolder {
        private static LocationStore instance = new LocationStore();
    }
}
