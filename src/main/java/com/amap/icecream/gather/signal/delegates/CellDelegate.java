/*
 * Singleton that forwards every CellSource query and listener registration to the cell module of
 * the registered location provider. It looks that module up once through LazyDelegate on the first
 * call and reuses it afterward. Nothing else is cached here, so every getter reads the module
 * fresh on each call.
 */
package com.amap.icecream.gather.signal.delegates;

import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.module.cell.CellListener;
import com.amap.location.support.module.cell.CellSource;
import com.amap.location.support.task.Job;
import java.util.List;

public class CellDelegate extends LazyDelegate<CellSource> implements CellSource {

    @Override
    public CellSource createInstance() {
        return resolveProvider();
    }

    private static final CellDelegate instance = new CellDelegate();

    private CellDelegate() {
    }

    public static CellDelegate getInstance() {
        return instance;
    }

    public CellSource resolveProvider() {
        return com.amap.icecream.gather.signal.holders.ProviderRegistry.getLocationProvider().getCellModule();
    }

    @Override
    public List<CellBase> getCells() {
        return get().getCells();
    }

    /**
     * Both addListener overloads pass their arguments through unchanged. Whether a Job is given is
     * the caller's choice, and the resolved module alone decides how it is handled.
     */
    @Override
    public boolean addListener(CellListener cellListener, Job job) {
        return get().addListener(cellListener, job);
    }

    @Override
    public boolean addListener(CellListener cellListener) {
        return get().addListener(cellListener);
    }

    @Override
    public boolean isReady() {
        return get().isReady();
    }

    @Override
    public int getNetworkType() {
        return get().getNetworkType();
    }

    @Override
    public int getCellCount() {
        return get().getCellCount();
    }

    @Override
    public int getSignalLevel() {
        return get().getSignalLevel();
    }

    @Override
    public String getOperator() {
        return get().getOperator();
    }
}
