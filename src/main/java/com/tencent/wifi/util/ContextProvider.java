/*
 * Caches the Android context of the current AppContext in a static field for helpers that have
 * none. getContext fills it on first use and then keeps the first context it found.
 */
package com.tencent.wifi.util;

import android.content.Context;

import com.tencent.nlp_base.AppContext;

/**
 * The application context for the helpers that take none: taken from the current AppContext.
 */
public final class ContextProvider {
    /**
     * Set only by init, and nothing here clears it, so AppContext.reset leaves the cached context
     * in place.
     */
    private static Context context;

    private ContextProvider() {
    }

    /** Takes the context of the current AppContext, if there is one. */
    public static void init() {
        AppContext appContext = AppContext.getInstance();
        if (appContext != null) {
            // Without an AppContext the field stays null, and the next getContext tries again.
            context = appContext.context;
        }
    }

    public static Context getContext() {
        if (context == null) {
            init();
        }
        return context;
    }
}
