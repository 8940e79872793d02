/*
 * Carries one collected record. Its type, data and Wi-Fi flag are fixed at construction, and the
 * payload is filled in later.
 */
package com.amap.location.collect.data;

import com.amap.location.collect.upload.UploadRecord;

/**
 * A collected record: its type (1 fingerprint, 2 track), the FlatBuffers data, whether it holds
 * access points, and the payload (encrypted, compressed data) that is stored and uploaded.
 */
public class CollectRecord implements UploadRecord {
    private final int type;
    private final byte[] data;
    private final boolean wifi;
    private byte[] payload;

    public CollectRecord(int type, byte[] data, boolean wifi) {
        this.type = type;
        this.data = data;
        this.wifi = wifi;
    }

    /**
     * Returns the raw data, not the payload.
     */
    @Override
    public byte[] getData() {
        return data;
    }

    @Override
    public int getType() {
        return type;
    }

    public boolean hasWifi() {
        return wifi;
    }

    /**
     * Null until setPayload runs.
     */
    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
