/*
 * Process-wide singleton holding recently seen cell ids with their last-seen time in seconds.
 * addRecord and checkTable are synchronized on the instance, so recording and pruning may come
 * from different threads.
 */
package com.amap.location.offline.history;

import com.amap.location.scan.model.ScanRecord2;
import com.amap.location.support.AppHub;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cells the offline engine looked up lately (id to the time last seen, in seconds), at most
 * 1000; checkTable drops those not seen for 7 days.
 */
public class LocationHistory {
    private static final int MAX_SIZE = 1000;
    private static final long MAX_AGE = 7 * 24 * 3600L;
    private static final LocationHistory instance = new LocationHistory();

    /**
     * Access order plus removeEldestEntry makes this an LRU map: put refreshes an id's position,
     * and the 1001st distinct id evicts the one left untouched longest.
     */
    private final LinkedHashMap<Long, Long> seen = new LinkedHashMap<Long, Long>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, Long> eldest) {
            return size() > MAX_SIZE;
        }
    };

    public static LocationHistory getInstance() {
        return instance;
    }

    public synchronized void addRecord(ScanRecord2 record) {
        // Records with no id (-1) are skipped.
        if (record != null && record.id != -1) {
            seen.put(record.id, AppHub.getClock().currentTimeMillis() / 1000L);
        }
    }

    public synchronized void checkTable() {
        // Example: at 1,000,000 s the cutoff is 395,200 s, and entries last seen before then are
        // removed.
        long cutoff = AppHub.getClock().currentTimeMillis() / 1000L - MAX_AGE;
        for (Iterator<Long> it = seen.values().iterator(); it.hasNext(); ) {
            if (it.next() < cutoff) {
                it.remove();
            }
        }
    }
}
