/*
 * Static holder whose getVersion returns the version field, initialised to 2.
 */
package com.amap.location.support.version;

public class VersionInfo {
    private static volatile int fallbackVersion = -1;
    private static volatile int version = 2;

    public static int getVersion() {
        return version;
    }
}
