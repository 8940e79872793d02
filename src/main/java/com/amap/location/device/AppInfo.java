/*
 * Reads the app's version name, version code and label from the package manager, then caches them
 * in a three-slot array: [versionName, versionCode as text, label].
 */
package com.amap.location.device;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.amap.location.support.log.Logger;

public class AppInfo {
    private static volatile boolean hasLoad = false;
    private static String[] versionInfo = new String[]{"", "", ""};

    public static String[] loadVersionInfo() {
        if (hasLoad) {
            return versionInfo;
        }
        Context context = AppContext.getContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionInfo[0] = info.versionName;
            versionInfo[1] = String.valueOf(info.versionCode);
            if (info.applicationInfo != null) {
                CharSequence appLabel = info.applicationInfo.loadLabel(context.getPackageManager());
                if(appLabel != null) {
                    versionInfo[2] = appLabel.toString();
                }
            }
            // Set only after a complete read. A failed attempt, such as one with no context yet,
            // is logged and retried on the next call, and the caller gets whatever slots were
            // filled, which are empty strings by default.
            hasLoad = true;
        } catch (Exception e) {
            Logger.reportError(e);
        }
        return versionInfo;
    }
}
