/*
 * Single-method listener that receives a Job through onJob.
 */
package com.amap.location.support.task;

public interface TaskListener {
    public void onJob(Job job);
}
