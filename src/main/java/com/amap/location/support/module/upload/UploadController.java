package com.amap.location.support.module.upload;

import com.amap.location.support.task.Job;

/**
 * The phone state: shouldUpload registers a listener for the events in its getTimestamp() mask
 * and removeListener drops it. The other methods report the state.
 */
public interface UploadController {

    boolean removeListener(UploadRecord record);

    boolean shouldUpload(UploadRecord record, Job job);

    boolean isUploading();

    boolean isPaused();

    boolean isConnected();

    boolean isReady();

    boolean isEnabled();

    int getPendingCount();

    boolean isBusy();
}
