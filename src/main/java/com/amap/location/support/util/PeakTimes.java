/*
 * Stores peak-hour windows and counters in one preferences file and tests timestamps against the
 * windows. Windows arrive as a Base64 string of "start,end" second-of-day pairs separated by ";".
 * savePeakTimes persists and parses such a string, and loadPeakTimes re-parses the stored copy;
 * isPeakTime checks a time against the resulting array. Every public method locks the class, which
 * also guards the lazy preferences lookup.
 */
package com.amap.location.support.util;

import com.amap.location.support.AppHub;
import com.amap.location.support.log.Logger;
import com.amap.location.support.prefs.Prefs;
import android.util.Base64;

import java.util.Random;

public class PeakTimes {
    private static Prefs prefs = null;
    private static Random random = new Random();

    private static Prefs getPrefs() {
        if(prefs == null) {
            prefs = AppHub.getPrefsFactory().getPrefs("sp_picktimes_cloud");
        }
        return prefs;
    }

    /**
     * 保存PeakTime对应的值
     * */
    public static synchronized void setCount(String key, int value) {
        getPrefs().putInt(key, value);
        getPrefs().commit();
    }

    /**
     * 获取PeakTime对应的值
     * */
    public static synchronized int getCount(String key) {
        return getPrefs().getInt(key, 0);
    }

    public static synchronized int randomDelay(int delay) {
        if (delay > 0) {
            // Picks whole seconds and returns them as milliseconds: delay 5 gives 1000 to 5000 in
            // steps of 1000.
            return (random.nextInt(delay) + 1) * 1000;
        }
        return 0;
    }

    public static synchronized int[][] loadPeakTimes(String key) {
        String val = getPrefs().getString(key, "");
        return parsePeakTimes(key, val, false);
    }


    public static synchronized int[][] savePeakTimes(String key, String value) {
        return parsePeakTimes(key, value, true);
    }


    /**
     * 按需保存，并解析Base64编码的高峰时段（"起,止;起,止"）
     * */
    private static synchronized int[][] parsePeakTimes(String key, String value, boolean needToSave) {
        // The raw string is saved before parsing, even when it is empty or fails to decode.
        if (needToSave) {
            getPrefs().putString(key, value);
            getPrefs().commit();
        }
        if(LocationFormatter.isEmpty(value)) {
            return null;
        }
        int peaks[][] = null;
        try{
            // Flag 2 is Base64.NO_WRAP. A decoded "25200,32400;61200,68400" yields
            // {{25200,32400},{61200,68400}}.
            value = new String(Base64.decode(value, 2));
            String[] peakStrArray = value.split(";");
            int arrayLength = peakStrArray.length;
            peaks = new int[arrayLength][2];
            for(int i = 0; i< arrayLength; i++) {
                String[] timeArray = peakStrArray[i].split(",");
                // An entry with fewer than two parts stays {0,0}. A bad integer aborts the loop,
                // which leaves the remaining rows zero, while a decode failure returns null.
                if(timeArray.length > 1) {
                    peaks[i][0] = Integer.parseInt(timeArray[0]);
                    peaks[i][1] = Integer.parseInt(timeArray[1]);
                }

            }
        }catch (Exception e) {
            Logger.debugThrowable("peaktimes", e);
        }

        return peaks;

    }

    /**
     * 是否在高峰时段
     * */
    public static synchronized boolean isPeakTime(long currentTime, int[][] peaks) {
        try{
            if(peaks == null) {
                return false;
            }
            if(peaks.length == 0) {
                return false;
            }

            // 东八区当天已过的秒数
            int pickDayTime = (int)(((currentTime / 1000 + 28800) % 86400));
            for(int[] peak : peaks) {
                if(Integer.compare(pickDayTime, peak[0]) >= 0 && Integer.compare(pickDayTime, peak[1]) <= 0) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            Logger.debugThrowable("peaktimes", e);
        }
        return false;
    }
}
