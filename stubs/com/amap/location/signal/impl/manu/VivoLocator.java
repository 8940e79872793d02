// Stand-in for the vendor's fuzzy-location service on vivo phones, which this machine lacks and
// whose interface the tree does not hold: the service is never found, so nothing is enabled and no
// accuracy is overridden.
package com.amap.location.signal.impl.manu;

import android.os.Bundle;

public class VivoLocator {

    public static boolean isAvailable() {
        return false;
    }

    public static void enable() {
    }

    public static boolean hasAccuracy() {
        return false;
    }

    public static float getAccuracy(Bundle extras) {
        return 0;
    }

    public static boolean isDimEnabled() {
        return false;
    }
}
