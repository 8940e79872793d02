/*
 * Settings for the location-request collector: protocol version, source tag, license and request
 * interval, added to the shared type and size.
 */
package com.amap.icecream.gather.collectorinfo;

public class ApsLocatorColInfo extends CollectorInfo {

    public String protocalVer = "5.3";
    public String apsSrc = "LocGather";
    public String license = "YOUR_LICENSE_KEY";
    /**
     * The cell collector passes this to setCycleMillis, so it is in milliseconds; 20000 is 20
     * seconds.
     */
    public int intervalTime = 20000;

    public ApsLocatorColInfo() {
        super();
    }

    @Override
    public String toString() {
        return "ApsLocatorColInfo{" +
                "type=" + super.type +
                ", size=" + super.size +
                ", protocalVer='" + protocalVer + '\'' +
                ", apsSrc='" + apsSrc + '\'' +
                ", license='" + license + '\'' +
                ", intervalTime='" + intervalTime + '\'' +
                '}';
    }
}
