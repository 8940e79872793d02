/*
 * Tests the device manufacturer reported by the HeaderConfig adapter against five fixed names, one
 * method per name. Each comparison ignores case, and any exception from fetching the adapter or
 * the name is logged and treated as no match.
 */
package com.amap.location.support.util;

import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.Logger;

public class ManufacturerUtil {

    /**
     * 是否是华为手机对象
     */
    public static boolean isHuawei() {
        try {
            String manufacturer = HeaderConfig.getAdapter().getManufacturer();

            // equalsIgnoreCase on the literal returns false for a null manufacturer rather than
            // throwing.
            if ("HUAWEI".equalsIgnoreCase(manufacturer)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            // Logged at debug level only; the caller just sees false.
            Logger.debugThrowable("ManuUtil", e);
        }

        return false;
    }

    /**
     * 是否是荣耀手机对象
     */
    public static boolean isHonor() {
        try {
            // The manufacturer is read again on every call; no result is cached.
            String manufacturer = HeaderConfig.getAdapter().getManufacturer();

            if ("HONOR".equalsIgnoreCase(manufacturer)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Logger.debugThrowable("ManuUtil", e);
        }

        return false;
    }

    /**
     * 是否是小米手机对象
     */
    public static boolean isXiaomi() {
        try {
            String manufacturer = HeaderConfig.getAdapter().getManufacturer();

            // A spelling in any letter case matches, since the comparison ignores case.
            if ("XIAOMI".equalsIgnoreCase(manufacturer)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Logger.debugThrowable("ManuUtil", e);
        }

        return false;
    }

    /**
     * 是否是OPPO手机对象
     */
    public static boolean isOppo() {
        try {
            String manufacturer = HeaderConfig.getAdapter().getManufacturer();

            if ("OPPO".equalsIgnoreCase(manufacturer)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            // After logging, control falls through to the final return false.
            Logger.debugThrowable("ManuUtil", e);
        }

        return false;
    }

    /**
     * 是否是VIVO手机对象
     */
    public static boolean isVivo() {
        try {
            String manufacturer = HeaderConfig.getAdapter().getManufacturer();

            // Same rule as the other checks: a null name or any exception yields false.
            if ("VIVO".equalsIgnoreCase(manufacturer)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Logger.debugThrowable("ManuUtil", e);
        }

        return false;
    }
}
