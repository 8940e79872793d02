/*
 * Holds the mutable settings for collection: two static switches plus track, report and storage
 * settings in nested objects. Each nested object is created once with its config and always
 * returned by the same getter, so ConfigParser changes settings in place. CollectionController and
 * CollectionManager read the same objects.
 */
package com.amap.location.collect;

/**
 * 指纹信息收集配置定义，负责全局收集配置信息
 */
public class CollectionConfig {

    /**
     * Static, so shared by every CollectionConfig instance rather than kept per config.
     */
    public static boolean enabled = true;
    public static boolean verbose = false;

    /**
     * When true, CollectionManager ties starting and stopping the collector to the event center's
     * active state.
     */
    public boolean getCollecting() {
        return collecting;
    }

    public void setCollecting(boolean collecting) {
        this.collecting = collecting;
    }

    private boolean collecting = false;
    /**
     * Final and created with the config, so these getters never return null and everyone holding
     * the config sees the same settings objects.
     */
    private final TrackConfig trackConfig = new TrackConfig();
    private final ReportConfig reportConfig = new ReportConfig();
    private final StorageConfig storageConfig = new StorageConfig();

    public TrackConfig getTrackConfig() {
        return trackConfig;
    }

    public ReportConfig getReportConfig() {
        return reportConfig;
    }

    public StorageConfig getStorageConfig() {
        return storageConfig;
    }

    /**
     * enabled here, together with ReportConfig.realtime, decides whether CollectionManager starts
     * at all, and flipping either through updateConfig rebuilds the manager.
     */
    public static class TrackConfig {
        private boolean enabled = true;
        private boolean gpsEnabled = true;
        private boolean cellEnabled = true;
        private boolean networkEnabled = true;
        /**
         * Default 20000 ms; this class offers no setter for it.
         */
        private int intervalMs = 20000;
        private boolean lowPower = false;

        public boolean getEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean getGpsEnabled() {
            return gpsEnabled;
        }

        public void setGpsEnabled(boolean gpsEnabled) {
            this.gpsEnabled = gpsEnabled;
        }

        public boolean getNetworkEnabled() {
            return networkEnabled;
        }

        public void setNetworkEnabled(boolean networkEnabled) {
            this.networkEnabled = networkEnabled;
        }

        public int getIntervalMs() {
            return intervalMs;
        }

        public void setLowPower(boolean lowPower) {
            this.lowPower = lowPower;
        }
        public boolean getLowPower() {
            return lowPower;
        }

        private boolean randomTimeEnabled;

        public void setRandomTimeEnabled(boolean enabled) {
            this.randomTimeEnabled = enabled;
        }
    }

    public static class ReportConfig {
        /**
         * realtime lets CollectionManager build a TrackRecorder record for a location that the
         * fingerprint path did not record.
         */
        private boolean realtime = true;
        /**
         * Public and volatile so other threads can write it directly and getPriority reads the
         * latest value without locking; the default is -1.
         */
        public volatile byte priority = -1;
        private boolean wifiOnly = false;

        public byte getPriority() {
            return priority;
        }

        public void setRealtime(boolean realtime) {
            this.realtime = realtime;
        }

        public boolean getRealtime() {
            return realtime;
        }

        public boolean getWifiOnly() {
            return wifiOnly;
        }
    }

    public static class StorageConfig {
        private boolean enabled = true;
        private boolean compressed = false;
        /**
         * Default 10 * 1024 * 1024 = 10485760 bytes.
         */
        private int maxSize = 10 * 1024 * 1024;
        /**
         * Default 300 * 1024 = 307200 bytes.
         */
        private int chunkSize = 300 * 1024;
        private int maxFiles = 5;
        private boolean purgeOnStart = false;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean getCompressed() {
            return compressed;
        }

        public void setCompressed(boolean compressed) {
            this.compressed = compressed;
        }

        public int getMaxSize() {
            return maxSize;
        }

        public int getChunkSize() {
            return chunkSize;
        }

        public int getMaxFiles() {
            return maxFiles;
        }

        public void setPurgeOnStart(boolean purge) {
            this.purgeOnStart = purge;
        }

        public boolean getPurgeOnStart() {
            return purgeOnStart;
        }

        /**
         * uploadEnabled backs both isMobileAllowed and isWifiRequired, which always return
         * opposite values; with the default true, mobile is allowed and Wi-Fi is not required.
         */
        private boolean uploadEnabled = true;
        private boolean peakTimeEnabled;

        /** Uploads may go over mobile data too. */
        public void setUploadEnabled(boolean enabled) {
            this.uploadEnabled = enabled;
        }

        public boolean isMobileAllowed() {
            return uploadEnabled;
        }

        public boolean isWifiRequired() {
            return !uploadEnabled;
        }

        public void setPeakTimeEnabled(boolean enabled) {
            this.peakTimeEnabled = enabled;
        }

        /** Bytes a day over Wi-Fi. */
        public int getWifiQuota() {
            // Reads the same field as getMaxSize, so both return 10485760 by default and change
            // together.
            return maxSize;
        }

        /** Bytes a day over mobile data. */
        public int getMobileQuota() {
            // Reads the same field as getChunkSize, so both return 307200 by default.
            return chunkSize;
        }

        /** Uploads a day. */
        public int getDailyCount() {
            // Reads the same field as getMaxFiles, so both return 5 by default.
            return maxFiles;
        }
    }
}
