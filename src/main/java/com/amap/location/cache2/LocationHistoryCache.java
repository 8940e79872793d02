/*
 * Keeps a bounded, newest-first list of fixes in a singleton guarded by its own lock, plus a
 * one-shot hint slot. addRecord feeds the list. takeRecords filters the list by age without
 * removing anything. pollPendingHint clears the hint as it returns it.
 */
package com.amap.location.cache2;

import com.amap.location.support.AppHub;
import com.amap.location.support.model.location.ScanRequest;
import com.amap.location.support.model.location.ScanRequestImpl;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The recent fixes that go with an online locate request (at most 127, newest first), and the
 * hint of the location the last request asked about, taken once.
 */
public class LocationHistoryCache {
    private static final int MAX_RECORDS = 127;
    private static final LocationHistoryCache instance = new LocationHistoryCache();

    private final LinkedList<ScanRequest> records = new LinkedList<>();
    private ScanRequestImpl pendingHint;

    public static LocationHistoryCache getInstance() {
        return instance;
    }

    public synchronized void addRecord(ScanRequest record) {
        records.addFirst(record);
        // Once the list passes 127 entries, the oldest one, at the tail, is dropped.
        if (records.size() > MAX_RECORDS) {
            records.removeLast();
        }
    }

    /** The records of the last rangeSec seconds. */
    public synchronized List<ScanRequest> takeRecords(int rangeSec) {
        List<ScanRequest> recent = new ArrayList<>();
        long now = AppHub.getClock().currentTimeMillis();
        for (ScanRequest record : records) {
            // Long arithmetic avoids int overflow. Example: rangeSec 30, now 100000 and time 75000
            // give a gap of 25000, so the record is kept. A record time later than now also
            // passes.
            if (now - record.getTime() <= rangeSec * 1000L) {
                recent.add(record);
            }
        }
        return recent;
    }

    public synchronized void setPendingHint(ScanRequestImpl hint) {
        pendingHint = hint;
    }

    public synchronized ScanRequestImpl pollPendingHint() {
        ScanRequestImpl hint = pendingHint;
        // Cleared on read, so a second poll returns null until the next set.
        pendingHint = null;
        return hint;
    }
}
