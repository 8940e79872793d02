/*
 * Extends the offline location settings with one more value, the cache size limit.
 */
package com.amap.location.cache;

import com.amap.location.offline2.LocationSettings;

/** The offline settings from the cloud config, read through ConfigHolder, with the cache limit. */
public interface ConfigSource extends LocationSettings {
    int getCacheLimit();
}
