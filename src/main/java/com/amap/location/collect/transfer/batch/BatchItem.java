package com.amap.location.collect.transfer.batch;

import com.amap.location.collect.upload.UploadRecord;

/** A stored record as loaded for an upload: its row id, type, payload and upload key. */
public class BatchItem implements UploadRecord {
    public final long id;
    private final int type;
    private final byte[] data;
    private final String uploadKey;

    public BatchItem(long id, int type, byte[] data, String uploadKey) {
        this.id = id;
        this.type = type;
        this.data = data;
        this.uploadKey = uploadKey;
    }

    @Override
    public byte[] getData() {
        return data;
    }

    @Override
    public int getType() {
        return type;
    }

    public String getUploadKey() {
        return uploadKey;
    }
}
