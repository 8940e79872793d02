/*
 * Status callbacks for start, progress with a duration, completion with count, distance and
 * ScanPoint list, and stop.
 */
package com.amap.location.support.module.scan;

import com.amap.location.support.model.scan.ScanPoint;

import java.util.List;

public interface ScanStatusListener {

    void onStart();

    void onProgress(int duration);

    void onScanComplete(int count, float distance, List<ScanPoint> points);

    void onStop();

}
