/*
 * Wraps Build.VERSION.SDK_INT, the API level of the running device.
 */
package com.amap.location.support.util;

import android.os.Build;

/** The platform the code runs on. */
public class SystemInfo {
    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
