/*
 * Teaches OfflineManager one fix against a serving LTE cell, then locates from it. cellScan builds
 * a one-cell FpsRecord with fixed mcc, tac and signal and the given ci. Two calls with the same ci
 * therefore describe the same cell, and any other ci describes a cell never saved.
 */
package com.amap.location.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.amap.location.EngineHub;
import com.amap.location.support.model.FpsRecord;
import com.amap.location.support.model.cell.LteCell;
import com.amap.location.support.model.location.TaskRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflineManagerTest {

    private static FpsRecord cellScan(int ci, boolean main) {
        // main marks the serving cell, which is the one the saved fix is tied to.
        LteCell cell = new LteCell(main);
        cell.mcc = "460";
        cell.tac = 4096;
        cell.ci = ci;
        cell.signalStrength = -80;
        cell.lastUpdateUtcMills = System.currentTimeMillis();
        FpsRecord fps = new FpsRecord();
        fps.cellList.add(cell);
        return fps;
    }

    /** A fix saved against the serving cell locates that cell later; an unknown cell gives none. */
    @Test
    public void locatesCellsItWasTaught() throws Exception {
        EngineHub.setUp();
        TaskRequest fix = new TaskRequest();
        fix.setLatitude(39.9042);
        fix.setLongitude(116.4074);
        fix.setAccuracy(30);
        fix.setTime(System.currentTimeMillis());
        OfflineManager.getInstance().saveLocation(cellScan(12345, true), fix);

        // The same ci as the saved scan, so the taught fix comes back with provider mini.
        TaskRequest located = OfflineManager.getInstance().locate(cellScan(12345, true), 1000);
        assertNotNull(located);
        assertEquals("mini", located.getProvider());
        assertEquals(39.9042, located.getLatitude(), 1e-6);
        assertEquals(116.4074, located.getLongitude(), 1e-6);

        // ci 999 was never saved, so locate answers null.
        assertNull(OfflineManager.getInstance().locate(cellScan(999, true), 1000));
    }
}
