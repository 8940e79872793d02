// Stand-in for the fuzzy-location service of other phone makers, which this machine lacks and
// whose interface the tree does not hold: no device is supported and fuzzy mode reads as off.
package com.amap.location.signal.impl.manu;

public class OemLocator {

    public static boolean isSupportedDevice() {
        return false;
    }

    public static boolean isAvailable() {
        return false;
    }

    public static void enable() {
    }

    public static boolean isDimEnabled() {
        return false;
    }
}
