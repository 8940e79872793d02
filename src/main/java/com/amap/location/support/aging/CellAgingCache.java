/*
 * Aging cache for cell readings, keyed by the cell's built key, with signal strength as the level.
 * With freshEnabled, any cell flagged newApi counts as changed and is stamped with its own scan
 * time on the wall clock. Otherwise a cell is restamped only when its strength changes, and then
 * with the current time.
 */
package com.amap.location.support.aging;

import com.amap.location.support.AppHub;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.task.TaskExecutor;

/**
 * Extends the raw AgingCache, so the overrides take Object and cast it to CellBase.
 */
public final class CellAgingCache extends AgingCache {

    @Override
    void setEstimate(Object o, long c) {
        setCellEstimate((CellBase) o, c);
    }

    @Override
    boolean isChanged(Object o, int c) {
        return isCellChanged((CellBase) o, c);
    }

    @Override
    public String keyOf(Object o) {
        return cellKey((CellBase) o);
    }

    @Override
    int getLevel(Object o) {
        return cellLevel((CellBase) o);
    }

    @Override
    long getTimestamp(Object o) {
        return cellTimestamp((CellBase) o);
    }

    public CellAgingCache(String name, TaskExecutor worker) {
        super(name, worker);
    }

    public String cellKey(CellBase so) {
        return so == null ? "" : so.buildKey();
    }

    int cellLevel(CellBase so) {
        return so == null ? 99 : so.signalStrength;
    }

    boolean isCellChanged(CellBase so, int origin) {
        if (AgingConfig.freshEnabled) {
            if (so.newApi) return true;
        }
        return origin != cellLevel(so);
    }

    long cellTimestamp(CellBase so) {
        return so == null ? 0 : so.lastUpdateUtcMills;
    }

    void setCellEstimate(CellBase so, long now) {
        if (so == null) return;
        if (AgingConfig.freshEnabled) {
            // Shifts now back by the scan's age. Example: now 1,000,000, uptime 50,000 and
            // timeStamp 45,000 give 995,000.
            so.lastUpdateUtcMills = so.newApi ? now - (AppHub.getClock().uptimeMillis() - so.timeStamp) : now;
        } else {
            so.lastUpdateUtcMills = now;
        }
    }

    @Override
    long getExpireMillis() {
        return AgingConfig.cellTtlMillis;
    }

    @Override
    int getMaxSize() {
        return AgingConfig.cellSizeLimit;
    }
}
