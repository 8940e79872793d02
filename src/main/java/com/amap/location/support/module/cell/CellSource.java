package com.amap.location.support.module.cell;

import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.task.Job;

import java.util.List;

/**
 * Provides cell data. Listeners are added with a Job and removed again.
 */
public interface CellSource {

    boolean removeListener(CellListener listener);

    boolean addListener(CellListener listener, Job job);

    List<CellBase> getCells();

    boolean isReady();

    int getCellCount();

    int getNetworkType();

    int getSignalLevel();

    String getOperator();

}
