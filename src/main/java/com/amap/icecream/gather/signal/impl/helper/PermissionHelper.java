/*
 * Checks whether a runtime permission is granted, using the Context from AppHub.
 */
package com.amap.icecream.gather.signal.impl.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.amap.location.support.AppHub;

public class PermissionHelper {

    public static boolean hasPermission(String permission) {
        // Below API level 23 permissions are granted at install time, so every permission is
        // treated as held without asking the context.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            Context context = (Context) AppHub.getContext();
            if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }

        return false;
    }
}
