/*
 * Extends GsmCell with timeMillis, starting at 0, and limit, starting at Integer.MAX_VALUE. Both
 * constructor flags go to the superclass unchanged.
 */
package com.amap.icecream.gather.signal.holders;

import com.amap.location.support.model.cell.GsmCell;

public class CellScanResult extends GsmCell {
    public long timeMillis = 0;
    public int limit = Integer.MAX_VALUE;

    public CellScanResult() {
    }

    public CellScanResult(boolean ignoreQuality, boolean resultsFresh) {
        super(ignoreQuality, resultsFresh);
    }
}
