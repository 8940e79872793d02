/*
 * Collector settings that add a passive flag and a frequency, defaulting to false and 5000, to the
 * shared type and size.
 */
package com.amap.icecream.gather.collectorinfo;

public class FpsColInfo extends CollectorInfo {

    public boolean isPassive = false;
    public long frequency = 5000;

    public FpsColInfo() {
        super();
    }

    @Override
    public String toString() {
        return "FpsColInfo{" +
                "isPassive=" + isPassive +
                "frequency=" + frequency +
                ", type=" + super.type +
                ", size=" + super.size +
                '}';
    }
}
