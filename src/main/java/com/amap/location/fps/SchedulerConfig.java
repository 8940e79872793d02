/*
 * Static, mutable limits read by the scheduler: the window and distance that merge fixes into one
 * place, history and request sizes, the cell and Wi-Fi caps, and the sensor switch.
 */
package com.amap.location.fps;

/** Limits of the scheduler's location history and sensors. */
public class SchedulerConfig {
    /** Fixes closer than distanceThreshold metres within this window count as one place. */
    public static int timeWindowSec = 60;
    public static float distanceThreshold = 50;
    public static int maxType1Count = 10;
    public static int maxRecords = 20;
    /** Records younger than this go with a request. */
    public static int queryWindowSec = 600;
    public static int maxCells = 10;
    public static int maxWifis = 30;
    public static boolean sensorEnabled = true;
}
