/*
 * Holds cell radio state: the serving cell, neighbor cells keyed by string, type, operator, update
 * time and an enabled flag. reset clears the readings and asks the CellMonitor singleton whether
 * cells are available. copy and copyNeighbors give callers detached maps, and hasCell, toString
 * and toStringSummary report what is held.
 */
package com.xiaomi.location.common.status;

import com.xiaomi.location.common.bluetooth.CellMonitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CellStatus {
    public boolean cellEnabled;
    public CellTower currentCell;
    public int cellType;
    public Map<String, CellTower> neighborCells;
    public String networkOperator;
    public long updateTime;

    @Override
    public Object clone() {
        return copy();
    }

    public CellStatus() {
        // updateTime stays 0 and networkOperator null here; only reset sets updateTime.
        this.cellType = 0;
        this.neighborCells = new ConcurrentHashMap();
        this.cellEnabled = false;
    }

    public void reset() {
        // -2147483648 is Integer.MIN_VALUE widened to long.
        this.updateTime = -2147483648L;
        this.cellType = 0;
        this.networkOperator = null;
        this.currentCell = null;
        this.neighborCells = new ConcurrentHashMap();
        // The enabled flag is refreshed from the monitor rather than cleared.
        this.cellEnabled = CellMonitor.getInstance().isAvailable();
    }

    public boolean hasCell() {
        // Reads neighborCells without a null check, unlike copyNeighbors, so it expects the map to
        // be set.
        return this.currentCell != null || !this.neighborCells.isEmpty();
    }

    public CellStatus copy() {
        CellStatus cellStatus = new CellStatus();
        cellStatus.updateTime = this.updateTime;
        cellStatus.cellType = this.cellType;
        cellStatus.networkOperator = this.networkOperator;
        cellStatus.cellEnabled = this.cellEnabled;
        if (this.currentCell != null) {
            // The serving cell is deep-copied; neighbors go through copyNeighbors, a new map
            // sharing the same CellTower objects.
            cellStatus.currentCell = this.currentCell.copy();
        }
        cellStatus.neighborCells = copyNeighbors();
        return cellStatus;
    }

    public Map<String, CellTower> copyNeighbors() {
        Map<String, CellTower> hashMap = new ConcurrentHashMap();
        if (this.neighborCells != null) {
            hashMap.putAll(this.neighborCells);
        }
        return hashMap;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("CellStatus:[");
        stringBuilder.append("updateTime=" + this.updateTime + ",");
        stringBuilder.append("cellType=" + this.cellType + ",");
        stringBuilder.append("networkOperator=" + this.networkOperator + ",");
        stringBuilder.append("isCellEnable=" + this.cellEnabled + ",");
        if (this.currentCell != null) {
            stringBuilder.append("currentCell=" + this.currentCell.toString() + ",");
        } else {
            stringBuilder.append("currentCell=null ,");
        }
        if (this.neighborCells == null || this.neighborCells.size() <= 0) {
            stringBuilder.append("neighborsCellMap=[null]");
        } else {
            // Printed from a snapshot copy of the map.
            Map concurrentHashMap = new ConcurrentHashMap();
            concurrentHashMap.putAll(this.neighborCells);
            stringBuilder.append("neighborsCellMap=[" + concurrentHashMap.toString() + "]");
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    public String toStringSummary() {
        // A serving cell plus 2 neighbors gives "3"; nothing held gives "0".
        int i = 0;
        if (this.currentCell != null) {
            i = 1;
        }
        if (this.neighborCells == null || this.neighborCells.size() <= 0) {
            return String.valueOf(i);
        }
        return String.valueOf(this.neighborCells.size() + i);
    }
}
