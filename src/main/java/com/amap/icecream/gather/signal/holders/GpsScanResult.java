/*
 * Extends LteCell with timeMillis, initially 0, and limit, initially Integer.MAX_VALUE. The flag
 * constructor defers to the superclass.
 */
package com.amap.icecream.gather.signal.holders;

import com.amap.location.support.model.cell.LteCell;

public class GpsScanResult extends LteCell {
    public long timeMillis = 0;
    public int limit = Integer.MAX_VALUE;

    public GpsScanResult() {
    }

    public GpsScanResult(boolean ignoreQuality) {
        super(ignoreQuality);
    }
}
