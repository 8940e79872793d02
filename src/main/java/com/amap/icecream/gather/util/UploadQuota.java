/*
 * Counts uploads per calendar day in preferences, storing the day of year under upload_today and
 * that day's count under upload_times.
 */
package com.amap.icecream.gather.util;

import com.amap.location.support.AppHub;
import com.amap.location.support.prefs.Prefs;

import java.util.Calendar;

/**
 * 计算定位上传量接口
 * 
 */
public class UploadQuota {
	
	private static String todayKey = "location_icecream";
	private static String uploadCountKey = "upload_today";
	private static String timesKey = "upload_times";

	private static Prefs prefs;

	private static void initPrefs() {
		if (prefs == null) {
			prefs = AppHub.getPrefsProvider().getPrefs(todayKey);
		}
	}
	
	/**
	 * 获取当天上传量
	 */
	public static long getTodayUploads() {
		initPrefs();
		
		int countDay = prefs.getInt(uploadCountKey, 0);
		int time = prefs.getInt(timesKey, 0);
		
		int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		// A stored day different from today means the count belongs to an earlier day, so it reads
		// as 0.
		if (countDay != currentDay) {
			return 0;
		}
		return time;
	}
	
	/**
	 * 累计当天上传量
	 */
	public static void recordUpload() {
		initPrefs();
		
		int countDay = prefs.getInt(uploadCountKey, 0);
		int time = prefs.getInt(timesKey, 0);

        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        int newTime = 0;
		// The first upload on a new day restarts the count at 1 and records today as the stored
		// day.
		if(countDay == currentDay) {
            newTime = time + 1;
        } else {
            newTime = 1;
        }

        prefs.putInt(uploadCountKey, currentDay);
        prefs.putInt(timesKey, newTime);
        prefs.commit();
	}

	/**
	 * 判断是否超过指定上传量
	 * @param quota
	 * @return true 已经超过配额，false 未超过配额
	 */
	public static boolean isOverLimit(int quota) {
		long uploads = getTodayUploads();
		// The test is strictly greater, so with a quota of 5 this is true only from the sixth
		// upload of the day.
		return uploads > quota;
	}
}
