/*
 * Wraps a LocationSettings, by default the config holder's, and renames its raw getters. The
 * settings field is public and may be replaced, and every getter reads it at call time.
 */
package com.amap.location.offline2;

import com.amap.location.cache.ConfigHolder;

/** What the offline manager reads from its settings, by the names of what they govern. */
public class OfflineSettings {
    public LocationSettings settings = ConfigHolder.getDefaults();

    public boolean isOfflineEnabled() {
        return settings.isEnabled();
    }

    public int getMaxAccuracy() {
        // Truncates the float threshold, as getRecordAccuracyLimit does.
        return (int) settings.getThreshold();
    }

    /** Factor that the seen-frequencies decay by. */
    public float getFrequencyDecay() {
        return settings.getRatio();
    }

    /** Frequency added when a stale or contradicted entry is seen again. */
    public int getFrequencyStep() {
        return settings.getLimit();
    }

    /** Cell age limit in seconds. */
    public int getCellMaxAgeSec() {
        return settings.getInterval();
    }

    /** Wi-Fi age limit in seconds. */
    public int getWifiMaxAgeSec() {
        return settings.getPeriod();
    }
}
