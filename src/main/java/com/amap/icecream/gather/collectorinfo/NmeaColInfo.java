/*
 * Collector settings that add a comma-separated list of NMEA sentence types, defaulting to GSV and
 * RMC.
 */
package com.amap.icecream.gather.collectorinfo;

public class NmeaColInfo extends CollectorInfo {

    public String nmea = "GSV,RMC";

    public NmeaColInfo() {
        super();
    }

    @Override
    public String toString() {
        return "NmeaColInfo{" +
                "type=" + super.type +
                ", size=" + super.size +
                ", nmea='" + nmea + '\'' +
                '}';
    }
}
