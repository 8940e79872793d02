/*
 * Extends ScanItem with heading, position and speed fields; heading starts at -1 and the rest
 * start at 0.
 */
package com.amap.icecream.gather.signal.holders;

import com.amap.location.support.model.scan.ScanItem;

public class GeoSample extends ScanItem {
    public double heading = -1;
    public double latitude = 0;
    public double longitude = 0;
    public double altitude = 0;
    public double speed = 0;
    private int flags = 0;

    @Override
    public void addFlag(int flag) {
        super.addFlag(flag);

        // Bits accumulate: adding 1 and then 4 leaves 5.
        flags |= flag;
    }
}
