/*
 * Holds one process-wide application Context; setContext ignores null and keeps the application
 * context of whatever it is given.
 */
package com.amap.location.device;

import android.content.Context;

public class AppContext {
    private static volatile Context appContext;

    public static void setContext(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static Context getContext() {
        return appContext;
    }
}
