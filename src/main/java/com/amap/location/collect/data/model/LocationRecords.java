/*
 * Groups a fingerprint's cell data. Both cell lists start as empty lists, so callers can add cells
 * at once.
 */
package com.amap.location.collect.data.model;

import com.amap.location.support.model.cell.CellBase;

import java.util.ArrayList;
import java.util.List;

/** The cells of a fingerprint: the serving ones, the neighbours, the device and network type. */
public class LocationRecords {
    public List<CellBase> mainCells = new ArrayList<>();
    public List<CellBase> assistCells = new ArrayList<>();
    public String imei;
    public int networkType;
}
