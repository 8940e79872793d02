/*
 * Reports whether the app holds a permission; below API 23 there are no runtime grants, so it
 * returns true without asking.
 */
package com.amap.location.signal.impl.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.amap.location.support.AppHub;

public class PermissionUtil {
    public static boolean hasPermission(String str) {
        return Build.VERSION.SDK_INT < 23 || ((Context) AppHub.getContext()).checkSelfPermission(str) == PackageManager.PERMISSION_GRANTED;
    }
}
