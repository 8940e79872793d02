package com.amap.location.collect.track;

import com.amap.location.collect.CollectionConfig;
import com.amap.location.collect.data.CollectRecord;
import com.amap.location.flatbuf.TrackBufferBuilder;
import com.amap.location.support.AppHub;
import com.amap.location.support.model.location.ScanRequestImpl;
import com.amap.location.support.model.scan.ScanPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds track records (type 2): each fix with the satellites of the latest scan, when that scan
 * is at most maxAgeMs old (at most maxPoints of them).
 */
public class TrackRecorder {
    public static long maxAgeMs = 10000;
    public static int maxPoints = 64;

    private final CollectionConfig.ReportConfig config;
    private final TrackBufferBuilder trackBuilder = new TrackBufferBuilder();
    private List<ScanPoint> points = new ArrayList<>();
    private long pointsTime;

    public TrackRecorder(CollectionConfig.ReportConfig config) {
        this.config = config;
    }

    public void onScan(int level, float progress, List<ScanPoint> scanPoints) {
        points = scanPoints == null ? new ArrayList<ScanPoint>() : new ArrayList<>(scanPoints);
        pointsTime = AppHub.getClock().elapsedRealtime();
    }

    public CollectRecord record(ScanRequestImpl location) {
        if (location == null) {
            return null;
        }
        List<ScanPoint> recent = AppHub.getClock().elapsedRealtime() - pointsTime <= maxAgeMs
                ? points.subList(0, Math.min(points.size(), maxPoints)) : new ArrayList<ScanPoint>();
        byte[] data = trackBuilder.buildTrack(location, recent, config.getPriority());
        return data == null ? null : new CollectRecord(2, data, false);
    }
}
