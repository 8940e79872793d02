package com.amap.location.collect.upload;

/** One record of a collection upload: its type (1 fingerprint, 2 track) and its data. */
public interface UploadRecord {
    byte[] getData();

    int getType();
}
