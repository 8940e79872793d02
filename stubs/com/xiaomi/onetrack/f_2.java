// Stand-in for the closed analytics library's tracker (com.xiaomi.onetrack, obfuscated names
// kept). A plain holder: it records no events and makes no network calls.
package com.xiaomi.onetrack;

import android.content.Context;

public class f_2 {
    public enum c { APP }

    private static boolean enabled;

    private final Context context;
    private final a_2 config;

    private f_2(Context context, a_2 config) {
        this.context = context;
        this.config = config;
    }

    public static f_2 a(Context context, a_2 config) {
        return new f_2(context, config);
    }

    public static void a(boolean enable) {
        enabled = enable;
    }
}
