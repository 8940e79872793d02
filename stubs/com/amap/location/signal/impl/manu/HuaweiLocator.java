// Stand-in for the vendor's fuzzy-location service on Huawei phones, which this machine lacks and
// whose interface the tree does not hold: the service is never found and fuzzy mode reads as off.
package com.amap.location.signal.impl.manu;

public class HuaweiLocator {

    public static boolean isAvailable() {
        return false;
    }

    public static void enable() {
    }

    public static boolean isDimEnabled() {
        return false;
    }
}
