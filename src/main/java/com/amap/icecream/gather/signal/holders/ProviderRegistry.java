/*
 * Holds the two process-wide providers in volatile static fields, so a value set on one thread is
 * seen by delegates resolving on another. Both start out null.
 */
package com.amap.icecream.gather.signal.holders;

public class ProviderRegistry {
    private static volatile com.amap.location.support.module.ModuleHub scanProvider = null;
    private static volatile com.amap.location.support.module.ModuleProvider locationProvider = null;

    /**
     * Null is ignored here and in setLocationProvider, so once a provider is set it can be
     * replaced but never cleared.
     */
    public static void setScanProvider(com.amap.location.support.module.ModuleHub moduleHub) {
        if (moduleHub != null) {
            scanProvider = moduleHub;
        }
    }

    public static com.amap.location.support.module.ModuleHub getScanProvider() {
        return scanProvider;
    }

    public static void setLocationProvider(com.amap.location.support.module.ModuleProvider provider) {
        if (provider != null) {
            locationProvider = provider;
        }
    }

    public static com.amap.location.support.module.ModuleProvider getLocationProvider() {
        return locationProvider;
    }
}
