/*
 * Keeps the satellite list of the latest status report, together with the uptime when it arrived,
 * and counts the strong satellites in it on request. The listener callback writes both fields and
 * the count reads them, possibly on different threads, which is why the fields are volatile. The
 * start, progress and stop callbacks do nothing.
 */
package com.amap.location.support.system;

import com.amap.location.support.AppHub;
import com.amap.location.support.model.scan.ScanPoint;
import com.amap.location.support.module.scan.ScanStatusListener;

import java.util.Collections;
import java.util.List;

/**
 * Keeps the satellites of the latest GNSS status report.
 */
public class SatelliteCounter implements ScanStatusListener {

    private volatile List<ScanPoint> satellites = Collections.emptyList();
    /**
     * Starts at 0, so no report has arrived yet.
     */
    private volatile long reportTime;

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(int duration) {
    }

    @Override
    public void onScanComplete(int count, float distance, List<ScanPoint> points) {
        // A null list becomes an empty one, so the count loop never sees null. The list is kept by
        // reference, not copied. The count and distance arguments are ignored.
        satellites = points == null ? Collections.<ScanPoint>emptyList() : points;
        reportTime = AppHub.getClock().uptimeMillis();
    }

    @Override
    public void onStop() {
    }

    /**
     * Counts the satellites above minCn0 dB-Hz in the latest report, or 0 when that report is older
     * than windowMs.
     */
    public int countSatellites(int minCn0, int windowMs) {
        // Example: a report at 10000 ms and a call at 12500 ms with windowMs 2000 gives 2500 >
        // 2000, so the result is 0. Before any report, reportTime is 0 and the list is empty, so
        // the result is 0 either way.
        if (AppHub.getClock().uptimeMillis() - reportTime > windowMs) {
            return 0;
        }
        int count = 0;
        for (ScanPoint point : satellites) {
            // The comparison is strict: with minCn0 25, a cn0 of 25.0 is not counted and 25.5 is.
            if (point.cn0 > minCn0) {
                count++;
            }
        }
        return count;
    }
}
