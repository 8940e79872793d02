package com.amap.android.location.c;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/** The kind of app a package is: 2 an updated system app, 1 a system app, 0 any other. */
public class WorkSourceCompat {
    public static int getAppType(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                return 2;
            }
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? 1 : 0;
        } catch (Exception e) {
            return 0;
        }
    }
}
