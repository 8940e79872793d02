/*
 * Plain holder stamped by SchedulerWorker for each round and passed with its FpsRecord to the
 * scanner.
 */
package com.amap.location.locres;

/** One round of the scheduler's scan loop: when its signals were taken and how. */
public class LocationInfo2 {
    /** 0: scanned afresh, 1: the latest signals. */
    public int mode;
    public boolean highFreq;
    /** Elapsed realtime of the scan, ms. */
    public long time;
}
