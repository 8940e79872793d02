/*
 * Extends TdscdmaCell with timeMillis, initially 0, and limit, initially Integer.MAX_VALUE. The
 * flag constructor passes its flag straight to the superclass.
 */
package com.amap.icecream.gather.signal.holders;

import com.amap.location.support.model.cell.TdscdmaCell;

public class ApScanResult extends TdscdmaCell {
    public long timeMillis = 0;
    public int limit = Integer.MAX_VALUE;

    public ApScanResult() {
    }

    public ApScanResult(boolean ignoreQuality) {
        super(ignoreQuality);
    }
}
