/*
 * Pairs a cell id with a timestamp for CellHistory: ordering looks at the timestamp, while equals
 * and hashCode look at cellId alone.
 */
package com.autonavi.cell.context;

import com.autonavi.location.sdk.core.common.util.JoinUtil;

public class TimedCell implements Comparable {
    @Override
    public int compareTo(Object o) {
        return this.compareByTime((TimedCell) o);
    }

    public TimedCell(int cellId, int timestamp) {
        this.cellId = cellId;
        this.timestamp = timestamp;
    }

    public int compareByTime(TimedCell other) {
        if (this.timestamp > other.timestamp)
            return 1;
        else
            return -1;
    }

    @Override
    public boolean equals(Object o) {
        // Because timestamps are ignored here, removing a new TimedCell from a collection takes
        // out any entry with the same cellId.
        if (o instanceof TimedCell) {
            TimedCell other = (TimedCell) o;
            return this.cellId == other.cellId;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return cellId;
    }

    @Override
    public String toString() {
        return JoinUtil.join(new Object[]{cellId, timestamp}, ",");
    }

    public int cellId;
    public int timestamp;
}
