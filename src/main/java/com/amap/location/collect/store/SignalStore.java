package com.amap.location.collect.store;

import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.wifi.WifiInfo2;

import java.util.ArrayList;
import java.util.List;

/** The latest cells and access points the collection's scanners saw, for the next fingerprint. */
public class SignalStore {
    private static List<CellBase> cells = new ArrayList<>();
    private static List<WifiInfo2> wifis = new ArrayList<>();

    public static synchronized void saveCells(List<CellBase> latest) {
        cells = latest == null ? new ArrayList<CellBase>() : new ArrayList<>(latest);
    }

    public static synchronized void saveWifis(List<WifiInfo2> latest) {
        wifis = latest == null ? new ArrayList<WifiInfo2>() : new ArrayList<>(latest);
    }

    public static synchronized List<CellBase> getCells() {
        return cells;
    }

    public static synchronized List<WifiInfo2> getWifis() {
        return wifis;
    }
}
