/*
 * Gives the signal package one shared CellSource: requests for cell lists, listener management and
 * radio state go through LazyProvider.get to the cell source that AppHub's module table held at
 * first use, and that object is kept in the static INSTANCE from then on.
 */
package com.amap.location.signal.provider;

import com.amap.location.support.AppHub;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.task.Job;
import com.amap.location.support.module.cell.CellListener;
import com.amap.location.support.module.cell.CellSource;

import java.util.List;

public class CellInfoProvider extends LazyProvider implements CellSource {
    
    private static final CellInfoProvider INSTANCE = new CellInfoProvider();

    @Override
    public Object create() {
        return this.getDelegate();
    }

    private CellInfoProvider() {
    }

    public static CellInfoProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Read straight from AppHub on each call; only get caches, so calling getDelegate directly can
     * return a different object than the one the other methods use.
     */
    public CellSource getDelegate() {
        return AppHub.getModules().getCellSource();
    }

    @Override
    public List<CellBase> getCells() {
        // The raw LazyProvider makes get return Object, hence the cast on each forward; a delegate
        // that is not a CellSource fails here with ClassCastException.
        return ((CellSource) this.get()).getCells();
    }

    @Override
    public boolean addListener(CellListener target, Job scheduler) {
        return ((CellSource) this.get()).addListener(target, scheduler);
    }

    @Override
    public boolean removeListener(CellListener target) {
        return ((CellSource) this.get()).removeListener(target);
    }

    @Override
    public boolean isReady() {
        return ((CellSource) this.get()).isReady();
    }

    @Override
    public int getNetworkType() {
        return ((CellSource) this.get()).getNetworkType();
    }

    @Override
    public int getCellCount() {
        return ((CellSource) this.get()).getCellCount();
    }

    @Override
    public int getSignalLevel() {
        return ((CellSource) this.get()).getSignalLevel();
    }

    @Override
    public String getOperator() {
        return ((CellSource) this.get()).getOperator();
    }
}
