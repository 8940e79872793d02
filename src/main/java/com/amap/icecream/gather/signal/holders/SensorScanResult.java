/*
 * Extends NrCell with timeMillis, initially 0, and limit, initially Integer.MAX_VALUE. The flag
 * constructor passes to the superclass.
 */
package com.amap.icecream.gather.signal.holders;

import com.amap.location.support.model.cell.NrCell;

public class SensorScanResult extends NrCell {
    public long timeMillis = 0;
    public int limit = Integer.MAX_VALUE;

    public SensorScanResult() {
    }

    public SensorScanResult(boolean ignoreQuality) {
        super(ignoreQuality);
    }
}
