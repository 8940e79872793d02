package com.amap.location.support.timing;

/**
 * Two time bases. The aging caches subtract uptimeMillis scan times and stamp with elapsedMillis.
 */
public interface Clock {

    long elapsedMillis();

    long uptimeMillis();
}
