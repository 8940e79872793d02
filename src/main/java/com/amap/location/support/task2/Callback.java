/*
 * Task lifecycle callbacks: start, success with a Job and string map, failure with a progress flag
 * and Job.
 */
package com.amap.location.support.task2;

import com.amap.location.support.task.Job;

import java.util.Map;

public interface Callback {
    void onStart(TaskConfig task);
    void onSuccess(TaskConfig task, Job job, Map<String, String> extra);
    void onFailure(TaskConfig task, boolean progress, Job job);
}
