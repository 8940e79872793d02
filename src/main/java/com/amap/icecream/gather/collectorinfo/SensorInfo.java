/*
 * A per-sensor entry holding a type, a frequency, a cache flag and an event value as public fields
 * with no setters.
 */
package com.amap.icecream.gather.collectorinfo;

public class SensorInfo {

    public int sensorType;
    public int sensorFrequency;
    public boolean isCache;
    public int event;

    public SensorInfo() {

    }

    @Override
    public String toString() {
        return "SensorInfo{" +
                "type='" + sensorType + '\'' +
                ", frequecy='" + sensorFrequency + '\'' +
                ", isCache=" + isCache +
                ", event=" + event +
                '}';
    }
}
