/*
 * Multiplexes cell data from the CellDelegate singleton to any number of CellListeners. The
 * scanner registers itself with the delegate only while it has subscribers. It re-emits each
 * callback as a coded event (1 for cells, 2 for the update triple, 3 for reset), which
 * CellListenerWrapper decodes for each subscriber. Read-only queries bypass the registry and go
 * straight to the delegate.
 */
package com.amap.icecream.gather.signal.cell2;

import com.amap.icecream.gather.signal.delegates.CellDelegate;
import com.amap.location.support.AppHub;
import com.amap.location.support.task.Job;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.observer.ObserverRegistry;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.module.cell.CellListener;
import com.amap.location.support.module.cell.CellSource;

import java.util.List;

public class CellScanner extends ObserverRegistry<CellListener> implements CellListener, CellSource {
    @Override
    public Subscription createObserver(Object obj, Job handler) {
        return wrapListener((CellListener) obj, handler);
    }

    @Override
    public List<CellBase> getCells() {
        return CellDelegate.getInstance().getCells();
    }

    @Override
    public void onCells(List<CellBase> list) {
        notifyEvent(1, list);
    }

    @Override
    public void onUpdate(int i, int i2, int i3) {
        // Packs the three values in argument order so that CellListenerWrapper can unpack them as
        // indexes 0, 1 and 2.
        notifyEvent(2, new int[]{i, i2, i3});
    }

    @Override
    public void reset() {
        notifyEvent(3, null);
    }

    @Override
    public boolean addListener(CellListener cellListener, Job handler) {
        return register(cellListener, handler);
    }

    @Override
    public boolean removeListener(CellListener listener) {
        return unregister(listener);
    }

    @Override
    public boolean isReady() {
        return CellDelegate.getInstance().isReady();
    }

    @Override
    public int getNetworkType() {
        return CellDelegate.getInstance().getNetworkType();
    }

    @Override
    public int getCellCount() {
        return CellDelegate.getInstance().getCellCount();
    }

    @Override
    public int getSignalLevel() {
        return CellDelegate.getInstance().getSignalLevel();
    }

    @Override
    public String getOperator() {
        return CellDelegate.getInstance().getOperator();
    }

    public Subscription<CellListener> wrapListener(CellListener cellListener, Job handler) {
        return new CellListenerWrapper(cellListener, handler);
    }

    @Override
    public void onObserversChanged() {
        if (size() > 0 && !this.enabled) {
            // enabled takes addListener's result, so a refused registration is retried at the next
            // observer change while listeners remain.
            this.enabled = CellDelegate.getInstance().addListener(this, AppHub.getHandler());
        } else if (size() == 0 && this.enabled) {
            // Cleared and removed only when enabled, so the delegate is never asked to remove a
            // registration that it refused.
            this.enabled = false;
            CellDelegate.getInstance().removeListener(this);
        }
    }
}
