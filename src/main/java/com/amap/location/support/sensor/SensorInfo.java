/*
 * A serializable record of one sensor's properties, filled in by outside code; the fields are
 * public and carry no checks. toString prints every field, with id last.
 */
package com.amap.location.support.sensor;

import java.io.Serializable;

public class SensorInfo implements Serializable {

    public int id;
    public String name;
    public String vendor;
    public int version;
    public int sensorType;
    public float maxRange;
    public float resolution;
    public float power;
    public int minDelay;
    public int fifoReservedEventCount;
    public int fifoMaxEventCount;
    public String stringType;
    public int maxDelay;

    @Override
    public String toString() {
        // String fields are quoted and print as null when unset; sensorType appears under the
        // label type.
        return "AmapSensor{" +
                "name='" + name + '\'' +
                ", vendor='" + vendor + '\'' +
                ", version=" + version +
                ", type=" + sensorType +
                ", maxRange=" + maxRange +
                ", resolution=" + resolution +
                ", power=" + power +
                ", minDelay=" + minDelay +
                ", fifoReservedEventCount=" + fifoReservedEventCount +
                ", fifoMaxEventCount=" + fifoMaxEventCount +
                ", stringType='" + stringType + '\'' +
                ", maxDelay=" + maxDelay +
                ", id=" + id +
                '}';
    }
}
