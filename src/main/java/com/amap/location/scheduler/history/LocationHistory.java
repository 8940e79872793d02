/*
 * Keeps an in-memory list of recent GeoPoints, loaded at construction from a per-package file in
 * the log directory and written back by a task that resubmits itself every 60 s and saves only
 * when something changed. addRecord stores scan points (type 1) and addLocation stores fix points,
 * each with its own dedup rule and size caps. queryRecords returns points from the recent window,
 * but only when the current scan sees fewer distinct cells and Wi-Fi access points than the
 * configured limits. flush() and close() force a save; after close() the list is empty and the
 * task no longer runs.
 */
package com.amap.location.scheduler.history;

import com.amap.location.fps.SchedulerConfig;
import com.amap.location.support.AppHub;
import com.amap.location.support.model.FpsRecord;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.geo.GeoPoint;
import com.amap.location.support.model.location.ScanRequest;
import com.amap.location.support.model.location.TaskRequest;
import com.amap.location.support.wifi.WifiInfo2;
import com.amap.location.support.version.VersionInfo;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.Logger;
import com.amap.location.support.task.TaskExecutor;
import com.amap.location.support.util.FileUtil;
import com.amap.location.support.util.LineCodec;
import com.amap.location.support.util.LocationFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class LocationHistory {
    private File historyFile;
    private LinkedList<GeoPoint> records = new LinkedList<>();
    private TaskExecutor scheduler;
    /**
     * Set by each stored record and cleared after a save, so the periodic task only writes when
     * the list changed.
     */
    private boolean dirty;

    /**
     * Once set, saveTask neither saves nor resubmits itself.
     */
    private boolean closed = false;

    private Runnable saveTask = new Runnable() {
        @Override
        public void run() {
            if(closed) {
                return;
            }

            if(dirty) {
                saveHistory();
                dirty = false;
            }

            if(scheduler != null) {
                // Resubmits itself, so one submission keeps a save check running every 60 s.
                scheduler.submitDelayed(saveTask, 60000L);
            }
        }
    };

    /**
     * 初始化
     */
    public LocationHistory(TaskExecutor scheduler) {
        this.scheduler = scheduler;
        // If building the path throws, historyFile stays null and the error is only reported.
        try {
            historyFile = new File(FileUtil.getLogDir(), "hisloc_" + HeaderConfig.getPackageName());
        } catch (Throwable e) {
            Logger.reportError(e);
        }

        loadHistory();

        if(scheduler != null) {
            // Removing first keeps a single chain of saveTask submissions.
            scheduler.remove(saveTask);
            scheduler.submitDelayed(saveTask, 60000L);
        }
    }

    /**
     * 立即保存
     */
    public void flush() {
        if(scheduler != null) {
            scheduler.remove(saveTask);
        }
        // run() resubmits the task, so flushing also restarts the 60 s countdown.
        saveTask.run();
    }

    /**
     * 停止
     */
    public void close() {
        // Saves pending changes before closed is set; the remove after it cancels the submission
        // that run() just made.
        saveTask.run();
        if(scheduler != null) {
            scheduler.remove(saveTask);
        }
        records.clear();
        closed = true;
    }

    /**
     * 添加扫描请求的历史记录
     */
    public void addRecord(ScanRequest scanRequest) {
        GeoPoint currLoc = GeoPoint.fromScanRequest(scanRequest);
        if (currLoc == null) {
            return;
        }

        // Walks the list for the oldest and newest type-1 points and their count; other types do
        // not affect these.
        GeoPoint first = null, last = null;
        int count = 0;
        for (GeoPoint location : records) {
            if (location.type == 1) {
                if(first == null) {
                    first = location;
                }
                last = location;
                ++count;
            }
        }

        //如果与前面的重复了，就不记录
        if (last != null
                && currLoc.timestamp - last.timestamp < SchedulerConfig.timeWindowSec * 1000L
                && currLoc.distanceTo(last) < SchedulerConfig.distanceThreshold) {
            // A scan point is dropped when it is within timeWindowSec of the newest type-1 point
            // and closer to it than distanceThreshold.
            return;
        }

        //删除最老的一条同类记录
        if (count >= SchedulerConfig.maxType1Count) {
            // Two caps apply in turn: the oldest type-1 point goes once maxType1Count is reached,
            // then the oldest point of any type once maxRecords is reached.
            records.remove(first);
        }

        if (records.size() >= SchedulerConfig.maxRecords) {
            records.removeFirst();
        }

        records.add(currLoc);
        dirty = true;
    }


    /**
     * 添加定位的历史记录
     */
    public void addLocation(TaskRequest locationInfo) {
        GeoPoint currLoc = GeoPoint.fromLocationInfo(locationInfo);
        if (currLoc == null) {
            return;
        }

        // With an empty list nothing is added here; only addRecord or a loaded file can start the
        // list.
        if (records.size() > 0) {
            if (currLoc.type == 2) {
                //如果与最后一条记录相同并且经纬度跟圈都是一样，就过滤
                GeoPoint last = records.getLast();
                // Compares exact E7 coordinates and accuracy, so a point that differs only
                // slightly is still stored.
                if (last.latE7 == currLoc.latE7
                        && last.lonE7 == currLoc.lonE7
                        && last.accuracy == currLoc.accuracy) {
                    return;
                }

                if (records.size() >= SchedulerConfig.maxRecords) {
                    records.removeFirst();
                }

                records.add(currLoc);
                dirty = true;
            } else {
                //已存在相同记录则不再添加
                if (records.contains(currLoc)) {
                    return;
                }

                if (records.size() >= SchedulerConfig.maxRecords) {
                    records.removeFirst();
                }

                records.add(currLoc);
                dirty = true;
            }
        }
    }

    /**
     * 查询历史记录
     */
    public List<GeoPoint> queryRecords(FpsRecord data) {
        //是否能查询
        if (!isQueryAllowed(data)) {
            return null;
        }

        long now = AppHub.getClock().now();

        // Scan points are left out unless VersionInfo reports version 2.
        boolean filter = VersionInfo.getVersion() != 2;

        List<GeoPoint> results = new ArrayList<>();
        //只返回查询时间窗口内的记录
        for (GeoPoint record: records) {
            if (filter && record.type == 1) {
                continue;
            }

            // Uses wall-clock now, so each stored timestamp is compared against the clock's now()
            // value.
            if (now - record.timestamp < SchedulerConfig.queryWindowSec * 1000L) {
                results.add(record);
            }

        }

        return results;
    }

    /**
     * 是否允许查询
     */
    private boolean isQueryAllowed(FpsRecord data) {
        if (data == null) {
            return false;
        }

        //基站
        Set<String> keys = new HashSet<>();
        // Counts distinct full keys of valid cells; at maxCells or more, the query is refused.
        for (CellBase cell : data.cellList) {
            if (null != cell && cell.isValid()) {
                keys.add(cell.getFullKey());
            }
        }

        if (keys.size() >= SchedulerConfig.maxCells) {
            keys.clear();
            return false;
        }

        //wifi
        keys.clear();
        if(data.mainWifi != null) {
            // String concatenation turns a null mac into the key "null", so it still counts as one
            // access point.
            keys.add(data.mainWifi.mac + "");
        }

        if(data. wifiList != null) {
            for (WifiInfo2 wifi: data.wifiList) {
                if(wifi != null) {
                    keys.add(wifi.mac + "");
                }
            }
        }

        // The main Wi-Fi and list entries share one set, so a main Wi-Fi that also appears in the
        // list counts once.
        if (keys.size() >= SchedulerConfig.maxWifis) {
            keys.clear();
            return false;
        }
        keys.clear();
        return true;
    }

    /**
     * 加载历史记录
     */
    private void loadHistory() {
        StringBuilder sb = new StringBuilder("restore from：\n");
        //读文件
        List<String> lines = FileUtil.readLines(historyFile);

        //解析文件
        for (String line : lines) {
            // Lines that fail to decode or parse are skipped, so a damaged line loses only that
            // record.
            String decodeLine = LineCodec.decode(line);
            if(decodeLine == null) {
                continue;
            }

            sb.append(decodeLine).append("\n");
            GeoPoint location = GeoPoint.parse(decodeLine);
            if (location != null) {
                records.add(location);
            }
        }
        Logger.verbose("nlhisloc", sb.toString());
    }

    /**
     * 保存位置历史记录
     */
    private void saveHistory() {
        StringBuilder sb = new StringBuilder();
        for (GeoPoint record : records) {
            sb.append(LineCodec.encode(record.toString()) + "\n");
        }
        String vector = sb.toString();
        // An empty list gives an empty string and nothing is written, so the file keeps its
        // previous contents.
        if(LocationFormatter.isEmpty(vector)) {
            return;
        }

        FileUtil.writeFile(vector, historyFile, false);
    }
}
