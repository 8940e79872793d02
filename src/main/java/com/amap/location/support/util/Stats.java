/*
 * Per-event counters kept in a static map and updated under the class lock, plus a thread-mode
 * flag.
 */
package com.amap.location.support.util;

import com.amap.location.support.header.HeaderConfig;

import java.util.HashMap;
import java.util.Map;

public class Stats {

    private static Map<String, Integer> counters = new HashMap<>();
    private static Map<String, Object> cache = new HashMap<>();

    /**
     * Starts as SINGLE_THREAD, and nothing in this class changes it.
     */
    private static ThreadMode threadMode = ThreadMode.SINGLE_THREAD;

    public static synchronized void count(String eventName) {
        // events are only counted for sdk type 8
        if (HeaderConfig.getSdkType() == 8) {
            // The first sighting stores 1; later ones add one to the stored count.
            if (counters.get(eventName) == null) {
                counters.put(eventName, 1);
            } else {
                counters.put(eventName, counters.get(eventName) + 1);
            }
        }

    }


    public static ThreadMode getThreadMode() {
        return threadMode;
    }


    public enum ThreadMode {
        SINGLE_THREAD,
        MULTI_THREAD
    }

}
