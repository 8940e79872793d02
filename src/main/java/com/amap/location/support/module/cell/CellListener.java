/*
 * Cell callback with a reset, a summary of count, network type and signal level, and a CellBase
 * list.
 */
package com.amap.location.support.module.cell;

import com.amap.location.support.model.cell.CellBase;

import java.util.List;

public interface CellListener {

    void reset();

    void onUpdate(int count, int networkType, int signalLevel);

    void onCells(List<CellBase> cellBases);

}
