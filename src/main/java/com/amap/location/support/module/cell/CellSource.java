package com.amap.location.support.module.cell;

import com.amap.location.support.model.cell.CellBase;
import com.amap.location.support.task.Job;

import java.util.List;

/**
 * Provides cell data. Listeners can be added with or without a Job.
 */
public interface CellSource {

    boolean addListener(CellListener listener);

    boolean addListener(CellListener listener, Job job);

    List<CellBase> getCells();

    boolean isReady();

    int getCellCount();

    int getNetworkType();

    int getSignalLevel();

    String getOperator();

}
