package com.amap.location.collect.upload;

import com.amap.location.collect.CollectionConfig;
import com.amap.location.collect.data.CollectRecord;
import com.amap.location.collect.transfer.batch.BatchStore;
import com.amap.location.support.task.Job;
import com.amap.location.upload.UploadManager;

/** Keeps the collected records for upload and runs their uploads, on the collection's thread. */
public class BatchCollector {
    private final Job job;
    private final CollectionConfig config;
    private BatchStore store;
    private UploadManager uploadManager;

    public BatchCollector(Job job, CollectionConfig config) {
        this.job = job;
        this.config = config;
    }

    public void start() {
        if (uploadManager == null) {
            store = new BatchStore();
            uploadManager = new UploadManager(job, store, config);
            uploadManager.start();
        }
    }

    public void stop() {
        if (uploadManager != null) {
            uploadManager.stop();
            uploadManager = null;
        }
    }

    public void add(CollectRecord record) {
        if (store != null && record != null && record.getPayload() != null) {
            store.save(record);
        }
    }
}
