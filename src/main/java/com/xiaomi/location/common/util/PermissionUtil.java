/*
 * Checks whether this app itself holds a permission, using the context's own grant state rather
 * than that of a caller.
 */
package com.xiaomi.location.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtil {
    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
