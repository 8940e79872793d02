/*
 * Forwards to AppHub.getRequestCallback(), fetched on every call so a newly registered callback
 * takes effect at once. schedule is an alias of requestLocation and cancel of removeRequest, and
 * each passes its arguments through unchanged.
 */
package com.amap.location.support.task2;

import com.amap.location.support.AppHub;
import com.amap.location.support.task.Job;

/**
 * Adds and removes location requests through the registered request callback, which takes a
 * request with onFailure and drops it with onStart.
 */
public class LocationRequests {

    public void requestLocation(TaskConfig config, boolean highFrequency, Job job) {
        AppHub.getRequestCallback().onFailure(config, highFrequency, job);
    }

    public void removeRequest(TaskConfig config) {
        AppHub.getRequestCallback().onStart(config);
    }

    public void schedule(TaskConfig config, boolean highFrequency, Job job) {
        requestLocation(config, highFrequency, job);
    }

    public void cancel(TaskConfig config) {
        removeRequest(config);
    }
}
