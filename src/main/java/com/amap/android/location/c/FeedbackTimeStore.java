/*
 * Persists one timestamp in the SP_TRACE_CLOUD preferences. Reads return 0 until a value has been
 * stored.
 */
package com.amap.android.location.c;

import com.amap.location.support.AppHub;
import com.amap.location.support.prefs.Prefs;

/** When the last feedback upload ran (wall-clock millis), kept across restarts. */
public class FeedbackTimeStore {
    private static Prefs prefs() {
        return AppHub.getPrefsFactory().getPrefs("SP_TRACE_CLOUD");
    }

    public static long getFeedbackTime() {
        return prefs().getLong("feedback_time", 0L);
    }

    public static void setFeedbackTime(long time) {
        Prefs prefs = prefs();
        prefs.putLong("feedback_time", time);
        // Committed right away so the value is kept across a restart.
        prefs.commit();
    }
}
