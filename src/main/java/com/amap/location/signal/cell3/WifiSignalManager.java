/*
 * Exposes the shared CellInfoProvider as a CellSource: queries pass straight through to it, while
 * callbacks it delivers are rebroadcast as coded events to the observers registered here. This
 * manager subscribes itself to the provider only while it has at least one observer.
 */
package com.amap.location.signal.cell3;

import com.amap.location.signal.provider.CellInfoProvider;
import com.amap.location.support.AppHub;
import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.observer.ObserverRegistry;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.module.cell.CellListener;
import com.amap.location.support.module.cell.CellSource;
import com.amap.location.support.task.Job;

import java.util.List;

public class WifiSignalManager extends ObserverRegistry implements CellListener, CellSource {

    @Override
    public Subscription createObserver(Object target, Job handler) {
        return createListener((CellListener) target, handler);
    }

    @Override
    public List<CellBase> getCells() {
        return CellInfoProvider.getInstance().getCells();
    }

    @Override
    public boolean addListener(CellListener listener, Job handler) {
        return register(listener, handler);
    }

    @Override
    public boolean removeListener(CellListener listener) {
        return unregister(listener);
    }

    @Override
    public boolean isReady() {
        return CellInfoProvider.getInstance().isReady();
    }

    @Override
    public int getNetworkType() {
        return CellInfoProvider.getInstance().getNetworkType();
    }

    @Override
    public int getCellCount() {
        return CellInfoProvider.getInstance().getCellCount();
    }

    @Override
    public int getSignalLevel() {
        return CellInfoProvider.getInstance().getSignalLevel();
    }

    public Subscription<CellListener> createListener(CellListener listener, Job handler) {
        return new WifiListenerWrapper(listener, handler);
    }

    @Override
    public void onObserversChanged() {
        // Subscribes on the first observer and unsubscribes after the last; enabled stays false if
        // the provider refuses, so a later observer change retries.
        if (size() > 0 && !enabled) {
            enabled = CellInfoProvider.getInstance().addListener(this, AppHub.getJob());
        } else if (size() == 0 && enabled) {
            enabled = false;
            CellInfoProvider.getInstance().removeListener(this);
        }
    }

    @Override
    public String getOperator() {
        return CellInfoProvider.getInstance().getOperator();
    }

    @Override
    public void onCells(List<CellBase> cells) {
        // Code 1 with the cell list as payload; WifiListenerWrapper passes it on only when it is
        // non-null.
        notifyEvent(1, cells);
    }

    @Override
    public void onUpdate(int count, int signal, int quality) {
        // The three values are packed in this order because the wrapper unpacks them by position.
        notifyEvent(2, new int[]{count, signal, quality});
    }

    @Override
    public void reset() {
        // Code 3 carries no payload; the wrapper calls reset on every observer.
        notifyEvent(3, null);
    }
}
