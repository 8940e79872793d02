/*
 * Runs one offline lookup per fingerprint and feeds the outcome back into the offline cache.
 * locateOffline reads the cell record from the cache and builds a Wi-Fi batch from the strongest
 * fresh access points. It hands both to OfflineLocationResolver, logs the inputs and result, then
 * caches the records and history either on a training thread or inline. recordResult instead
 * checks a confirmed location against the cached records through LocationCorrector. An
 * OfflineDownloader is started, paused, resumed and stopped along with this object, and the
 * training thread exists only when the SDK type is 8.
 */
package com.amap.location.offline.engine;

import com.amap.location.offline2.LocationSettings;
import com.amap.location.offline2.OfflineConfig;
import com.amap.location.offline2.OfflineLocationManager;
import com.amap.location.offline3.OfflineLocationCache;
import com.amap.location.offline4.OfflineDownloader;
import com.amap.location.scan.model.ApEntry;
import com.amap.location.scan.model.ScanBatch;
import com.amap.location.scan.model.ScanRecord2;
import com.amap.location.offline.history.LocationHistory;
import com.amap.location.offline.util.CacheKeys;
import com.amap.location.offline.util.LocationFormatter;
import com.amap.location.support.AppHub;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.Logger;
import com.amap.location.support.log2.LogHolder;
import com.amap.location.support.model.FpsRecord;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.model.location.TaskRequest;
import com.amap.location.support.wifi.WifiInfo2;
import com.amap.location.support.task.Job;
import com.amap.location.support.task.Startable;
import com.amap.location.support.task.TaskExecutor;
import com.amap.location.support.task.TaskListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OfflineLocator {
    private OfflineConfig config;
    private LocationSettings settings;
    private OfflineDownloader stateSync;

    /**
     * One shared comparator, ordering access points strongest signal first.
     */
    private SignalLevelComparator signalComparator = new SignalLevelComparator();

    // flush for interval
    private int flushCounter = 0;

    /**
     * Both are set only for SDK type 8. trainingHandle is assigned from the thread's callback, so
     * it can stay null for a while after start.
     */
    private Startable trainingTask;
    private TaskExecutor trainingHandle;

    public OfflineLocator(OfflineConfig offlineConfig, LocationSettings forceSettings) {
        this.config = offlineConfig;
        this.settings = forceSettings;
        this.stateSync = new OfflineDownloader(this.config, this.settings);
    }

    /**
     * The downloader starts first. The training thread's handler becomes usable only once onJob
     * has run on that thread.
     */
    public void start() {
        this.stateSync.start();

        if (HeaderConfig.getSdkType() == 8) {
            trainingTask = AppHub.getTaskManager().newThread("offlineTrainLocatioin", 10, new TaskListener() {
                @Override
                public void onJob(Job job) {
                    trainingHandle = AppHub.getTaskManager().createHandler(job, null);
                }
            });
            trainingTask.start();
        }
    }

    /**
     * Detaching the handler and clearing the field makes later locateOffline calls cache inline.
     */
    public void stop() {
        this.stateSync.stop();

        if (HeaderConfig.getSdkType() == 8) {
            if (trainingHandle != null) {
                trainingHandle.attach(null);
                trainingHandle = null;
            }

            if (trainingTask != null) {
                trainingTask.isReady();
            }
        }
    }

    public void pause() {
        this.stateSync.pause();
    }

    public void resume() {
        this.stateSync.resume();
    }

    public void updateConfig(OfflineConfig offlineConfig) {
        this.stateSync.setConfig(offlineConfig);
    }

    /**
     * With onlyLastLoc true the resolver is skipped and the location stays null, but logging and
     * caching still happen. Any throwable is logged and yields null.
     */
    public TaskRequest locateOffline(final FpsRecord record, final int maxAccuracy, final boolean onlyLastLoc) {
        try {
            final ScanRecord2 cellRecord = loadCellRecord(record);
            final ScanBatch wifiRecord = this.buildWifiRecord(record);

            TaskRequest location = null;
            if (!onlyLastLoc) {
                location = OfflineLocationResolver.resolve(cellRecord, wifiRecord, maxAccuracy);
            }

            String estr = "locoff:";
            estr += buildLogLine(record, location, wifiRecord, cellRecord, maxAccuracy, onlyLastLoc);
            Logger.verbose("offcore", estr);
            if (settings.isRawLogEnabled()) {
                LogHolder.writeRaw(100524, estr.getBytes());
            }

            // Caching goes to the training handler when it exists and otherwise runs on the
            // caller's thread. The Runnable captures the final record variables.
            if (HeaderConfig.getSdkType() == 8 && trainingHandle != null) {
                trainingHandle.submit(new Runnable() {
                    @Override
                    public void run() {
                        cacheResult(cellRecord, wifiRecord);
                    }
                });
            } else {
                cacheResult(cellRecord, wifiRecord);
            }

            // A maxAccuracy above zero marks the call as offline, which makes filterResult drop
            // results from the "file" provider.
            boolean isOffline = maxAccuracy > 0;
            return filterResult(isOffline, location);
        } catch (Throwable e) {
            Logger.debugThrowable("offcore", e);
        }
        return null;
    }

    /**
     * Writes both records to the cache and the cell record to history, then trims low-frequency
     * entries. The counter starts at 0 and trims only once it passes 20, so the trim runs on the
     * 21st call and then every 21 calls after that.
     */
    private void cacheResult(ScanRecord2 cellRecord, ScanBatch wifiRecord) {
        LocationCorrector.cacheCellRecord(cellRecord);
        LocationCorrector.cacheWifiRecord(wifiRecord);
        // 记录到离线历史中
        LocationHistory.getInstance().addRecord(cellRecord);

        // trim low frequency every 20
        this.flushCounter++;
        if (flushCounter > 20) {
            OfflineLocationCache.getInstance().trimLowFrequency();
            flushCounter = 0;
        }
    }

    /**
     * Only a non-null location whose accuracy is within the settings limit is used. For instance,
     * with a limit of 100, an accuracy of 150 returns early.
     */
    public void recordResult(FpsRecord fpsRecord, TaskRequest taskRequest, String buffer) {
        if (taskRequest == null) {
            return;
        }

        if (settings == null) {
            return;
        }
        if (taskRequest.getAccuracy() > settings.getRecordAccuracyLimit()) {
            return;
        }

        ScanRecord2 cellRecord = loadCellRecord(fpsRecord);
        ScanBatch wifiRecord = this.buildWifiRecord(fpsRecord);
        LocationCorrector.correctLocation(this.config, cellRecord, wifiRecord, taskRequest, buffer);
    }

    /**
     * The cell key string and its numeric form both come from CacheKeys, and both are passed to
     * the cache lookup.
     */
    private ScanRecord2 loadCellRecord(FpsRecord record) {
        final String channel = CacheKeys.buildCellKey(record);
        long byChannel = CacheKeys.toKey(channel);
        ScanRecord2 cellRecord = OfflineLocationCache.getInstance().getLocation(channel, byChannel);
        return cellRecord;
    }

    /**
     * buildWifiKey sets the batch's entries and size, then fillEntries completes the batch from
     * the cache using the comma-joined key list.
     */
    private ScanBatch buildWifiRecord(FpsRecord record) {
        ScanBatch wifiRecord = new ScanBatch();

        String cacheKey = buildWifiKey(record, wifiRecord);

        OfflineLocationCache.getInstance().fillEntries(cacheKey, wifiRecord);
        return wifiRecord;
    }

    private String buildWifiKey(FpsRecord record, ScanBatch wifiRecord) {
        StringBuilder channel = new StringBuilder();
        // hasLast stays true until the first key is written, so no comma precedes the first key.
        if (record.wifiList.size() > 0) {
            boolean hasLast = true;

            List<WifiInfo2> wifiList = new ArrayList<>();
            for (WifiInfo2 wifiInfo : record.wifiList) {
                if (wifiInfo == null) {
                    continue;
                }

                // Age in whole seconds. Entries whose age reaches getWifiMaxAgeSec() are dropped, and
                // so is a null entry.
                int wifiTimeDiff = (int) ((AppHub.getClock().currentTimeMillis() - wifiInfo.lastUpdateUtcMills) / 1000);
                if (wifiTimeDiff >= OfflineLocationManager.getInstance().getWifiMaxAgeSec()) {
                    continue;
                }

                wifiList.add(wifiInfo);
            }

            // Sorting before the cap keeps the strongest signals; for example, 45 fresh entries
            // give a size of 30.
            Collections.sort(wifiList, signalComparator);

            int wifiSize = Math.min(wifiList.size(), 30);
            // size is set from the capped count before keys are checked, so entries later skipped
            // for a key of -1 are still counted in it.
            wifiRecord.size = wifiSize;

            for (int i = 0; i < wifiSize; i++) {
                WifiInfo2 wifiInfo2 = wifiList.get(i);
                if (wifiInfo2 == null) {
                    continue;
                }

                // A MAC that CacheKeys maps to -1 adds neither a key to the list nor an entry to
                // the batch.
                long apkey = CacheKeys.toKey(wifiInfo2.mac);
                if (apkey == -1) {
                    continue;
                }

                if (hasLast) {
                    hasLast = false;
                } else {
                    channel.append(',');
                }

                channel.append(apkey);

                ApEntry apEntry = new ApEntry();
                apEntry.key = apkey;
                apEntry.mac = wifiInfo2.mac;
                apEntry.rssi = wifiInfo2.rssi;
                wifiRecord.cellsById.put(apkey, apEntry);
            }
        }
        return channel.toString();
    }

    /**
     * Fields are separated by semicolons, and only cells with both newApi and main set appear
     * inside the braces. Any exception is reported and yields an empty string, so a logging
     * failure never stops a lookup.
     */
    private String buildLogLine(FpsRecord record, TaskRequest location, ScanBatch wifiRecord, ScanRecord2 cellRecord, int maxAccuracy, boolean onlyLastLoc) {
        try {
            StringBuilder log = new StringBuilder();
            log.append(AppHub.getClock().currentTimeMillis());
            log.append(";");
            log.append(maxAccuracy);
            log.append(";");
            log.append(onlyLastLoc);
            log.append(";");

            log.append("{");
            for (CellBase cell : record.cellList) {
                if (cell.newApi && cell.main) {
                    log.append(cell.toString());
                }
            }
            log.append("};");
            log.append(LocationFormatter.format(location));
            log.append(";");
            log.append(wifiRecord.cellsById.toString());
            log.append(";");
            log.append(cellRecord.toString());

            return log.toString();
        } catch (Exception e) {
            Logger.reportError(e);
        }
        return "";
    }

    /**
     * For offline calls a result from the "file" provider is dropped. Any other result passes
     * through, and a level code records whether the call was offline.
     */
    private TaskRequest filterResult(boolean isOffline, TaskRequest location) {
        if (location == null) {
            return null;
        }

        if (isOffline) {
            if ("file".equals(location.getProvider())) {
                LogHolder.setLevel(100507);
                return null;
            }
        }

        if (isOffline) {
            LogHolder.setLevel(100035);
        } else {
            LogHolder.setLevel(100036);
        }

        return location;
    }

    /**
     * Casts its raw arguments to WifiInfo2 and compares the second against the first, so a higher
     * rssi sorts earlier, e.g. -40 before -70.
     */
    private static class SignalLevelComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareSignal((WifiInfo2) o1, (WifiInfo2) o2);
        }

        public int compareSignal(WifiInfo2 wifi1, WifiInfo2 wifi2) {
            return Integer.compare(wifi2.rssi, wifi1.rssi);
        }
    }
}
