/*
 * Process-wide entry point that owns the OfflineLocator engine, its config and the offline
 * settings, and routes locate, record, pause and resume calls to the engine. start fills config
 * and settings when they are absent and replaces any running engine; stop clears all three.
 * Lookups and recordings check isAvailable first and create the engine lazily if none exists, so
 * they do nothing between stop and the next start. locate adds address fields to the result from a
 * recent earlier location.
 */
package com.amap.location.offline2;

import com.amap.location.offline.engine.OfflineLocator;
import com.amap.location.support.AppHub;
import com.amap.location.support.log2.LogHolder;
import com.amap.location.support.model.FpsRecord;
import com.amap.location.support.model.location.TaskRequest;

/**
 * Process-wide singleton. The engine, config and offlineSettings are only touched inside
 * synchronized methods, apart from the offlineSettings getters and copyRecentLocation.
 */
public class OfflineLocationManager {
    /**
     * volatile lets the double-checked lookup in getInstance see a fully built instance without
     * locking on every call.
     */
    private static volatile OfflineLocationManager instance;

    private OfflineConfig config;
    private OfflineSettings offlineSettings;
    private OfflineLocator engine;

    public static OfflineLocationManager getInstance() {
        if (instance == null) {
            synchronized (OfflineLocationManager.class) {
                if (instance == null) {
                    instance = new OfflineLocationManager();
                }
            }
        }
        return instance;
    }

    private OfflineLocationManager() {
    }

    /**
     * Config and offlineSettings from an earlier start are kept until stop clears them, so only the
     * first start after a stop takes its arguments. A null config falls back to a default OfflineConfig.
     */
    public synchronized void start(OfflineConfig config, LocationSettings settings) {
        if (this.config == null) {
            if (config != null) {
                this.config = config;
            } else {
                this.config = new OfflineConfig();
            }
        }
        if (this.offlineSettings == null) {
            this.offlineSettings = new OfflineSettings();
            if (settings != null) {
                this.offlineSettings.settings = settings;
            }
        }
        // Stopping the old engine before initEngine keeps only one engine and one downloader
        // running.
        if (this.engine != null) {
            this.engine.stop();
            this.engine = null;
        }
        initEngine();
    }

    /**
     * Clearing config and offlineSettings makes isAvailable false, so later locate and record calls
     * return early instead of recreating the engine.
     */
    public synchronized void stop() {
        OfflineConfig config = this.config;
        this.config = null;
        this.offlineSettings = null;
        if (this.engine != null) {
            this.engine.stop();
            this.engine = null;
        }
    }

    public synchronized void pause() {
        if (this.engine != null) {
            this.engine.pause();
        }
    }

    public synchronized void resume() {
        if (this.engine != null) {
            this.engine.resume();
        }
    }

    /**
     * A null config is ignored. The engine receives the new config through its updateConfig, which
     * passes it on to its downloader.
     */
    public synchronized void updateConfig(OfflineConfig config) {
        if (config == null) {
            return;
        }
        this.config = config;
        if (this.engine != null) {
            this.engine.updateConfig(this.config);
        }
    }

    /**
     * 离线库是否可用
     */
    public synchronized boolean isAvailable() {
        // All four conditions must hold; config.enabled alone is not enough.
        return config != null && config.enabled && offlineSettings != null && offlineSettings.isOfflineEnabled();
    }

    /**
     * maxAccuracy stays 0 unless onlyCache is set and offlineSettings exists. With 0, OfflineLocator
     * treats the call as non-offline and does not drop "file" results.
     */
    public synchronized TaskRequest locate(FpsRecord record, boolean onlyCache, TaskRequest preLocation) {
        int accuracy = 0;
        if (onlyCache && offlineSettings != null) {
            accuracy = offlineSettings.getMaxAccuracy();
        }

        // The codes set before the lookup mark which mode was requested, and the ones set after it
        // mark whether a valid result came back.
        if (onlyCache) {
            LogHolder.setLevel(100033);
            LogHolder.setLevel(100081);
        } else {
            LogHolder.setLevel(100034);
            LogHolder.setLevel(100082);
        }

        TaskRequest result = doLocate(record, accuracy, false);
        if (result != null && result.isValid()) {
            if (onlyCache) {
                LogHolder.setLevel(100083);
            } else {
                LogHolder.setLevel(100084);
            }
        } else {
            if (onlyCache) {
                LogHolder.setLevel(100085);
            } else {
                LogHolder.setLevel(100086);
            }
        }

        // Runs even for a null result, in which case copyRecentLocation returns at once.
        this.copyRecentLocation(result, preLocation);
        return result;
    }

    /**
     * Creates the engine lazily when the manager is available but has no engine.
     */
    protected synchronized TaskRequest doLocate(FpsRecord record, int maxAccuracy, boolean onlyLastLoc) {
        if (!this.isAvailable()) {
            return null;
        }

        if (this.engine == null) {
            initEngine();
        }

        return engine.locateOffline(record, maxAccuracy, onlyLastLoc);
    }

    /**
     * The result is discarded. onlyLastLoc skips resolution, so the call serves only the engine's
     * logging and caching.
     */
    public synchronized void locateFromCache(FpsRecord record) {
        this.doLocate(record, 0, true);
    }

    public synchronized void recordLocation(FpsRecord record, TaskRequest taskRequest, String buffer) {
        if (!this.isAvailable()) {
            return;
        }

        if (engine == null) {
            initEngine();
        }
        engine.recordResult(record, taskRequest, buffer);
    }

    /**
     * Not synchronized. Copies the address fields only when both locations are non-null and the
     * source is at most 60 seconds old: an age of 59000 ms copies, while 61000 ms returns early.
     * Exceptions from the setters are swallowed.
     */
    public void copyRecentLocation(TaskRequest locationTo, TaskRequest locationFrom) {
        if (locationFrom == null || locationTo == null) {
            return;
        }

        long timeDiff = AppHub.getClock().currentTimeMillis() - locationFrom.getTime();
        if (timeDiff > 60 * 1000L) {
            return;
        }

        try {
            locationTo.setCountry(locationFrom.getCountry());
            locationTo.setProvince(locationFrom.getProvince());
            locationTo.setCity(locationFrom.getCity());
            locationTo.setDistrict(locationFrom.getDistrict());
            locationTo.setRoad(locationFrom.getRoad());
            locationTo.setStreetNumber(locationFrom.getStreetNumber());

            locationTo.setAddress(locationFrom.getAddress());
            locationTo.setCityCode(locationFrom.getCityCode());
            locationTo.setAdCode(locationFrom.getAdCode());
            locationTo.setPoiName(locationFrom.getPoiName());

            locationTo.setAoiName(locationFrom.getAoiName());

            locationTo.setBuildingId(locationFrom.getBuildingId());
            locationTo.setFloor(locationFrom.getFloor());
        } catch (Exception e) {

        }
    }

    /**
     * These getters read offlineSettings without a null check, so they rely on a started manager.
     * buildWifiKey calls getWifiMaxAgeSec during each lookup.
     */
    public float getFrequencyDecay() {
        return this.offlineSettings.getFrequencyDecay();
    }

    public int getFrequencyStep() {
        return this.offlineSettings.getFrequencyStep();
    }

    public int getCellMaxAgeSec() {
        return this.offlineSettings.getCellMaxAgeSec();
    }

    public int getWifiMaxAgeSec() {
        return this.offlineSettings.getWifiMaxAgeSec();
    }

    /**
     * Needs offlineSettings to be set. start sets it, and the isAvailable checks ensure it before
     * the lazy calls.
     */
    private void initEngine() {
        engine = new OfflineLocator(this.config, this.offlineSettings.settings);
        engine.start();
    }
}
