/*
 * Finds the current process's name by matching its pid in ActivityManager's running-process list.
 * Decides once per process whether this is the main process, meaning the one whose name equals the
 * package name.
 */
package com.amap.location.device;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtil {
    private static Boolean isMain;

    public static String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        String processName = "";
        try {
            ActivityManager manager = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.pid == pid) processName = process.processName;
                }
            }
        } catch (Throwable ignore) {
        }

        return processName;
    }

    public static boolean isMainProcess() {
        if (isMain == null) {
            Context context = AppContext.getContext();
            String currentProcessName = getCurrentProcessName();
            // Assumes main when the name can't be found or there is no context; that answer is
            // cached for the rest of the process like any other.
            boolean result = true;

            if (!currentProcessName.isEmpty() && context != null) {
                String packageName = context.getPackageName();
                result = currentProcessName.equals(packageName);
            }

            isMain = result;
        }
        return isMain;
    }
}
