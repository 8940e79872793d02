/*
 * Runs one scan round for each requestLocation call. Each round stamps its state with the clock
 * and copies the current cell and Wi-Fi lists from the module hub into a fresh FpsRecord. It
 * passes both to the scanner held by params, or straight to the scheduler with a null fix when
 * there is no scanner. The active flag links the rounds: requestLocation sets it, removeLocation
 * and destroy clear it, and onRequest only asks the scheduler for another round while it is set.
 * active and params are plain fields with no locking, so all calls belong on one thread.
 */
package com.amap.location.fps;

import com.amap.location.locres.LocationInfo2;
import com.amap.location.locres.LocationScanner;
import com.amap.location.support.AppHub;
import com.amap.location.support.model.FpsRecord;
import com.amap.location.support.model.location.TaskRequest;
import com.amap.location.support.module.ModuleHub;
import com.amap.location.support.task.Job;

/**
 * The scheduler's scan loop, on its thread: each round takes the latest cells and Wi-Fi results
 * (after asking for fresh ones when mode is 0) into an FpsRecord and hands it to the location
 * scanner of the params; the fix that comes back through LocationScheduler.collect sets the next
 * round after the scheduler's period.
 */
public class SchedulerWorker {
    private LocationInfo params;
    private final Job job;
    private final LocationScheduler scheduler;
    private boolean active;

    public SchedulerWorker(LocationInfo params, Job job, LocationScheduler scheduler) {
        this.params = params;
        this.job = job;
        this.scheduler = scheduler;
    }

    public void setParams(LocationInfo params) {
        this.params = params;
    }

    /**
     * mode decides whether the sources are prodded first (0) and, like highFreq, travels on in the
     * round's state; both signal blocks are skipped when no module hub is registered, leaving the
     * record empty.
     */
    public void requestLocation(int mode, boolean highFreq) {
        active = true;
        LocationInfo2 state = new LocationInfo2();
        state.mode = mode;
        state.highFreq = highFreq;
        state.time = AppHub.getClock().elapsedRealtime();
        FpsRecord record = new FpsRecord();
        ModuleHub modules = AppHub.getModuleHub();
        if (modules != null) {
            // A null params counts as both sources being enabled.
            if (params == null || params.enableCell) {
                if (mode == 0) {
                    modules.getCellSource().isReady();
                }
                // A null list leaves cellList empty, but cellUpdateTime is still set to the round
                // time.
                if (modules.getCellSource().getCells() != null) {
                    record.cellList.addAll(modules.getCellSource().getCells());
                }
                record.cellUpdateTime = state.time;
            }
            if (params == null || params.enableWifi) {
                if (mode == 0) {
                    modules.getResultSource().isFinished();
                }
                if (modules.getResultSource().getResults() != null) {
                    record.wifiList.addAll(modules.getResultSource().getResults());
                }
                record.mainWifi = modules.getResultSource().getLastResult();
                record.wifiUpdateTime = state.time;
            }
            // Picks the first cell flagged main: the loop stops once mainCell is set, and a
            // non-main cell writes null, which keeps it going. With cells [a, b(main), c] it ends
            // with b.
            for (int i = 0; i < record.cellList.size() && record.mainCell == null; i++) {
                record.mainCell = record.cellList.get(i).main ? record.cellList.get(i) : null;
            }
        }
        // Without a scanner the round still completes, with the record reaching the scheduler and
        // no fix.
        LocationScanner scanner = params != null && params.holder != null ? params.holder.scanner : null;
        if (scanner != null) {
            scanner.scan(state, record);
        } else {
            scheduler.collect(state, null, record);
        }
    }

    /** The last request went: no more rounds. */
    public void removeLocation() {
        active = false;
    }

    /** A round's fix came: the next round after the period while requests remain. */
    public void onRequest(TaskRequest request) {
        // After removeLocation or destroy, a late fix schedules nothing, which ends the loop.
        if (active) {
            scheduler.scheduleNext();
        }
    }

    public void destroy() {
        active = false;
        // With params cleared, any later round treats both sources as enabled and goes straight to
        // collect.
        params = null;
    }
}
