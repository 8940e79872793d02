package com.amap.location.support.module.upload;

import com.amap.location.support.task.Job;

/**
 * shouldUpload is decided per record. The other methods report the uploader's state.
 */
public interface UploadController {

    boolean shouldUpload(UploadRecord record);

    boolean shouldUpload(UploadRecord record, Job job);

    boolean isUploading();

    boolean isPaused();

    boolean isConnected();

    boolean isReady();

    boolean isEnabled();

    int getPendingCount();

    boolean isBusy();
}
