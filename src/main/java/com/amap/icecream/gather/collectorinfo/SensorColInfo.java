/*
 * Sensor collector settings that hold a list of per-sensor entries, starting empty and printed
 * through each entry's toString.
 */
package com.amap.icecream.gather.collectorinfo;

import java.util.ArrayList;
import java.util.List;

public class SensorColInfo extends CollectorInfo {

    public List<SensorInfo> colSensorList = new ArrayList<>();

    public SensorColInfo() {
        super();
    }

    @Override
    public String toString() {
        return "SensorColInfo{" +
                "type=" + super.type +
                ", size=" + super.size +
                ", colSensorList=" + colSensorList.toString() +
                '}';
    }
}
