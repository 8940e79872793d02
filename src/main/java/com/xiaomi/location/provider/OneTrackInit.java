/*
 * Builds a configuration through a chain of builder calls, keeps the object created from it and
 * the context in a static field, then makes one more static call with false.
 */
package com.xiaomi.location.provider;

import android.content.Context;

import com.xiaomi.onetrack.a_2;
import com.xiaomi.onetrack.f_2;

public class OneTrackInit {
    private static f_2 tracker;

    public static void init(Context context) {
        a_2 oneTrackConfig = new a_2.a()
                .a("YOUR_ONETRACK_APP_ID")
                .b("example_channel")
                .a(f_2.c.APP)
                .a(true)
                .a();

        tracker = f_2.a(context, oneTrackConfig);
        f_2.a(false);
    }
}
