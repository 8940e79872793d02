/*
 * Extends CdmaCell with timeMillis, starting at 0, and limit, starting at Integer.MAX_VALUE. The
 * two-flag constructor forwards both flags to the superclass.
 */
package com.amap.icecream.gather.signal.holders;

import com.amap.location.support.model.cell.CdmaCell;

public class WifiScanResult extends CdmaCell {
    public long timeMillis = 0;
    public int limit = Integer.MAX_VALUE;

    public WifiScanResult() {
    }

    public WifiScanResult(boolean ignoreQuality, boolean resultsFresh) {
        super(ignoreQuality, resultsFresh);
    }
}
