package com.amap.location.support.task;

/**
 * A unit of work that carries data, can be reset and reports whether it is valid.
 */
public interface Job {
    public void reset();

    public Object getData();

    public boolean isValid();

    /**
     * The Looper this job runs on, or null.
     */
    public Object getLooper();
}
