/*
 * Serves cell-tower lists to callers, caching the last list pushed by the cell module and deciding
 * when to fetch a live one instead. scanListener stores each pushed list with its elapsed-clock
 * time and saves it through SignalStore unless the paused flag is set. On SDK 29 and above it also
 * schedules refreshTask 15 seconds out to call isReady again. getScanResults reads that cache and
 * stamps a per-type weight onto the first main legacy cell. start registers both listeners on the
 * handler's job, and stop removes them and detaches the handler.
 */
package com.amap.location.scan;

import com.amap.location.collect.CollectionConfig;
import com.amap.location.collect.store.SignalStore;
import com.amap.location.support.AppHub;
import com.amap.location.support.aging.AgingManager;
import com.amap.location.support.model.cell.CdmaCell;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.model.cell.GsmCell;
import com.amap.location.support.model.cell.LteCell;
import com.amap.location.support.module.cell.CellListener;
import com.amap.location.support.module.upload.UploadRecord;
import com.amap.location.support.task.Job;
import com.amap.location.support.task.TaskExecutor;
import com.amap.location.support.util.SystemInfo;

import java.util.List;

import org.json.JSONObject;

public class ScanCache {

    private boolean enabled;
    private List<CellBase> cachedResults;
    private long lastUpdateTime;
    private TaskExecutor handler;
    private CollectionConfig.TrackConfig config;
    /**
     * Per-type values that getScanResults writes into the main cell; all zero until onUpdate
     * supplies new ones.
     */
    private Weights weights = new Weights();

    ScanCache(CollectionConfig.TrackConfig config, Job job) {
        this.handler = AppHub.getExecutorFactory().createHandler(job, null);
        this.config = config;
    }

    /**
     * 获取基站信息。
     */
    public List<CellBase> getScanResults() {
        List<CellBase> cells = cachedResults;
        long curTime = AppHub.getClock().getElapsedTime();
        // The cache is used only when it is present, low-power mode is on and it is at most 15 s
        // old; e.g. lastUpdateTime 100000 and curTime 116000 gives 16000 > 15000, so a live list
        // is fetched.
        if (cells == null || !config.getLowPower() || curTime - lastUpdateTime > 15 * 1000) {
            cells = AppHub.getModules().getCellModule().getCells();
            // Android Q(29)及以上，超过45秒刷新一次cell
            if (SystemInfo.getSdkInt() >= 29 && curTime - lastUpdateTime > 45 * 1000) {
                lastUpdateTime = curTime;
                cachedResults = null;
                AppHub.getModules().getCellModule().isReady();
            }
        }

        // Aging receives the list even when it is null.
        AgingManager.getInstance().addCellInfos(cells);

        if (cells == null) {
            return null;
        }
        // Only the first non-null cell that is main and not newApi is stamped: GSM gets the strong
        // value, CDMA the medium and LTE the weak, other types keep their strength, and the loop
        // stops after that cell either way.
        for (CellBase base : cells) {
            if (base != null && base.main && !base.newApi) {
                if (base instanceof GsmCell) {
                    base.signalStrength = weights.strongSignal;
                } else if (base instanceof CdmaCell) {
                    base.signalStrength = weights.mediumSignal;
                } else if (base instanceof LteCell) {
                    base.signalStrength = weights.weakSignal;
                }
                break;
            }
        }
        return cells;
    }

    private UploadRecord configListener = new UploadRecord() {
        @Override
        public long getTimestamp() {
            return 2;
        }

        @Override
        public void append2(long timestamp, JSONObject data) {
            if (timestamp == getTimestamp()) {
                // Event 2 re-reads the paused flag, so later collectCells calls follow config
                // changes.
                enabled = AppHub.getModules().getConfigModule().isPaused();
            }
        }
    };

    private CellListener scanListener = new CellListener() {
        @Override
        public void onCells(List<CellBase> cells) {
            AgingManager.getInstance().addCellInfos(cells);
            collectCells(cells);
            cachedResults = cells;
            lastUpdateTime = AppHub.getClock().getElapsedTime();
            // Removing before resubmitting keeps a single pending refreshTask, due 15 s after the
            // latest push.
            if (handler != null && SystemInfo.getSdkInt() >= 29) {
                // 15秒后做一次更新
                handler.remove(refreshTask);
                handler.submitDelayed(refreshTask, 15 * 1000);
            }
        }

        @Override
        public void onUpdate(int newStrongSignal, int newMediumSignal, int newWeakSignal) {
            weights.strongSignal = newStrongSignal;
            weights.mediumSignal = newMediumSignal;
            weights.weakSignal = newWeakSignal;
            // Saves the current list again so the stored strengths carry the new weights.
            collectCells(getScanResults());
        }

        private void collectCells(List<CellBase> cells) {
            // enabled holds the config module's isPaused result; when true the list still reaches
            // the cache but is not saved.
            if (enabled) {
                return;
            }
            SignalStore.saveCells(cells);
        }

        @Override
        public void reset() {
        }
    };

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            AppHub.getModules().getCellModule().isReady();
        }
    };

    void start() {
        enabled = AppHub.getModules().getConfigModule().isPaused();
        // Uses handler without the null check applied below, so the constructor must have produced
        // one.
        AppHub.getModules().getConfigModule().shouldUpload(configListener, handler.getCurrentJob());
        AppHub.getModules().getCellModule().addListener(scanListener, handler.getCurrentJob());

        if (handler != null && SystemInfo.getSdkInt() >= 29) {
            handler.remove(refreshTask);
            handler.submitDelayed(refreshTask, 15 * 1000);
        }
    }

    void stop() {
        AppHub.getModules().getCellModule().removeListener(scanListener);
        AppHub.getModules().getConfigModule().removeListener(configListener);
        handler.attach(null);
    }

    boolean isEnabled() {
        return enabled;
    }

    private class Weights {
        int strongSignal;
        int mediumSignal;
        int weakSignal;
    }
}
