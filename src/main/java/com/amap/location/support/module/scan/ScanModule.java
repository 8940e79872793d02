package com.amap.location.support.module.scan;

import com.amap.location.support.task.Job;

/**
 * Controls scanning. Every add and remove has a Job overload and returns a boolean result.
 */
public interface ScanModule {

    boolean addScanListener(ScanListener listener);

    boolean addScanListener(ScanListener listener, Job job);

    boolean addScanCallback(ScanCallback2 callback);

    boolean addScanCallback(ScanCallback2 callback, Job job);

    int compareLevels(int origin, int dest);

    boolean addScanTask(ScanTask task);

    boolean addScanTask(ScanTask task, Job job);

    boolean addStatusListener(ScanStatusListener listener);

    boolean isScanning();

    boolean addStatusListener(ScanStatusListener listener, Job job);

    boolean addEventListener(ScanEventListener listener);

    boolean addEventListener(ScanEventListener listener, Job job);

    void stop();

    boolean removeScanTask(ScanTask task);

    boolean removeScanTask(ScanTask task, Job job);
}
