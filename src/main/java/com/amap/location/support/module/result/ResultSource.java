package com.amap.location.support.module.result;

import com.amap.location.support.wifi.WifiInfo2;
import com.amap.location.support.task.Job;

import java.util.List;

/**
 * Provides Wi-Fi results. Listeners are added with a Job worker and removed again.
 */
public interface ResultSource {
    boolean removeListener(ResultListener listener);

    boolean addListener(ResultListener listener, Job worker);

    List<WifiInfo2> getResults();

    WifiInfo2 getLastResult();

    boolean isStarted();

    boolean isFinished();

    boolean isValid();

    int getResultCount();
}
