/*
 * Opens a named SharedPreferences file in private mode through the context held by AppContext.
 * AppContext.getInstance().context must be non-null when this is called, or the call throws
 * NullPointerException.
 */
package com.tencent.base.common.storage.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.nlp_base.AppContext;

/**
 * Private preferences of the current AppContext's application.
 */
public final class SharedPrefs {

    private SharedPrefs() {
    }

    public static SharedPreferences getPreferences(String name) {
        return AppContext.getInstance().context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
