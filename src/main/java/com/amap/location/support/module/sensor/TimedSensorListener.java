/*
 * SensorListener with a timestamp; SensorHub.register and unregister take this type.
 */
package com.amap.location.support.module.sensor;

public interface TimedSensorListener extends SensorListener {

    long getTimestamp();

}
