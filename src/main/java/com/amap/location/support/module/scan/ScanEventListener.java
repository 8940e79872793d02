/*
 * Receives events as a timestamp plus a scan tag string.
 */
package com.amap.location.support.module.scan;

public interface ScanEventListener {

    void onEvent(long ts, String scanTag);

}
