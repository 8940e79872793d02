/*
 * Passes a config's own result and resultRecord fields straight into its execute method; nothing
 * is queued or deferred.
 */
package com.amap.location.support.task2;

/**
 * Delivers a TaskConfig's latest result to it, on the calling thread.
 */
public class Dispatcher {

    public void dispatch(TaskConfig config) {
        config.execute(config.result, config.resultRecord);
    }
}
