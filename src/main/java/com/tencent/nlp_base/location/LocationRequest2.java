/*
 * Holds one location request: an interval in milliseconds, a level, an enabled flag and a private
 * Bundle of extras. Instances come only from create(), which fills the defaults, and copyFrom
 * overwrites an existing request with another's values.
 */
package com.tencent.nlp_base.location;

import android.os.Bundle;

public final class LocationRequest2 {
    public long interval;
    public int level;
    public boolean enabled;
    private Bundle extras;

    private LocationRequest2() {
    }

    public static void copyFrom(LocationRequest2 dest, LocationRequest2 src) {
        dest.interval = src.interval;
        dest.level = src.level;
        dest.enabled = src.enabled;
        // dest must come from create(), because the private constructor leaves extras null and
        // clear() would then throw.
        dest.extras.clear();
        dest.extras.putAll(src.extras);
    }

    public static LocationRequest2 create() {
        LocationRequest2 request = new LocationRequest2();
        request.interval =  10000L;
        request.level = 1;
        request.enabled = false;
        request.extras = new Bundle();
        return request;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TencentLocationRequest {");
        sb.append("interval=").append(interval).append("ms,");
        sb.append("level=").append(level).append("}");
        return sb.toString();
    }
}
