/*
 * Extends WcdmaCell with timeMillis, initially 0, and limit, initially Integer.MAX_VALUE. The
 * two-flag constructor hands both flags to the superclass in order.
 */
package com.amap.icecream.gather.signal.holders;

import com.amap.location.support.model.cell.WcdmaCell;

public class BeaconScanResult extends WcdmaCell {
    public long timeMillis = 0;
    public int limit = Integer.MAX_VALUE;

    public BeaconScanResult() {
    }

    public BeaconScanResult(boolean ignoreQuality, boolean resultsFresh) {
        super(ignoreQuality, resultsFresh);
    }
}
