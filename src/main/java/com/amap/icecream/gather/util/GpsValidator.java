/*
 * Accepts a fix only when it is non-null and its provider is exactly gps; each rejection is logged
 * with its reason before false is returned.
 */
package com.amap.icecream.gather.util;

import com.amap.location.support.model.location.ScanRequest;
import com.amap.location.support.log.Logger;

/**
 * Gps校验器
 *
 */
public class GpsValidator {
    private static long lastFixTime;

    public static boolean isValidGps(ScanRequest gpsFix) {
        if (gpsFix == null) {
            Logger.error("ice_gather", "GPS无效，空值");
            return false;
        }

        if (!gpsFix.getProvider().equals("gps")) {
            Logger.error("ice_gather", "GPS无效，非GPS：" + gpsFix.getProvider());
            return false;
        }

        return true;
    }
}
