/*
 * Plain holder for four int sensor readings, all starting at 0, with accessors and a toString.
 */
package com.autonavi.sensor;

public class SensorFeature {
  /**
   * The fields are package-private, so classes in com.autonavi.sensor can write them directly, and
   * that is the only way to set movingStatus because it has no setter.
   */
  int lux;
  int satelliteSnr0;
  int satelliteSnr20;
  int movingStatus;

  public int getLux() {
    return lux;
  }

  public void setLux(int lux) {
    this.lux = lux;
  }

  public int getSatelliteSnr0() {
    return satelliteSnr0;
  }

  public void setSatelliteSnr0(int satelliteSnr0) {
    this.satelliteSnr0 = satelliteSnr0;
  }

  public int getSatelliteSnr20() {
    return satelliteSnr20;
  }

  public void setSatelliteSnr20(int satelliteSnr20) {
    this.satelliteSnr20 = satelliteSnr20;
  }

  public int getMovingStatus() {
    return movingStatus;
  }

  @Override
  public String toString() {
    return (new StringBuilder()).append("SensorFeature{lux=").append(lux).append(", satelliteSnr0=")
        .append(satelliteSnr0).append(", satelliteSnr20=")
        .append(satelliteSnr20).append(", movingStatus=").append(movingStatus).append('}').toString();
  }
}
