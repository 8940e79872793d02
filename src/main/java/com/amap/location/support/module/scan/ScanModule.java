package com.amap.location.support.module.scan;

import com.amap.location.support.task.Job;

/**
 * Controls GNSS scanning. Every add takes a Job and has a matching remove; both return a boolean
 * result.
 */
public interface ScanModule {

    boolean removeScanListener(ScanListener listener);

    boolean addScanListener(ScanListener listener, Job job);

    boolean removeScanCallback(ScanCallback2 callback);

    boolean addScanCallback(ScanCallback2 callback, Job job);

    int compareLevels(int origin, int dest);

    boolean removeScanTask(ScanTask task);

    boolean addScanTask(ScanTask task, Job job);

    boolean removeStatusListener(ScanStatusListener listener);

    boolean isScanning();

    boolean addStatusListener(ScanStatusListener listener, Job job);

    boolean removeEventListener(ScanEventListener listener);

    boolean addEventListener(ScanEventListener listener, Job job);

    void stop();

    /**
     * Passive updates: fixes that other apps requested.
     */
    boolean addPassiveScanTask(ScanTask task, Job job);

    boolean removePassiveScanTask(ScanTask task);
}
