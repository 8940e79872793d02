package com.xiaomi.location.common.util;

import android.text.TextUtils;

public class RegionUtil {
    /**
     * get the region of the device from the system properties.
     *
     * @return the region, CN if the property is not set
     */
    public static String getRegion() {
        String region = SystemPropertyUtils.get("ro.miui.region", "CN");
        return region;
    }

    private static String getRawRegion() {
        String region = SystemPropertyUtils.get("ro.miui.region", "");
        return region;
    }

    public static boolean isGlobalDevice() {
        String mod_device = SystemPropertyUtils.get("ro.product.mod_device", "");
        return mod_device.endsWith("_global");
    }

    /**
     * A non-empty region decides directly, compared case-insensitively. Only when it is empty does
     * the "_global" build suffix decide, so a non-global build counts as China.
     */
    public static boolean isChinaRegion() {
        String region = getRawRegion();
        if (!TextUtils.isEmpty(region)) {
            return "CN".equalsIgnoreCase(region);
        }
        return !isGlobalDevice();
    }
}
