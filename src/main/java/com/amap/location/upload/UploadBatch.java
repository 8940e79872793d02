/*
 * Holds one batch of records read for upload, with its byte size and a time field.
 */
package com.amap.location.upload;

import com.amap.location.collect.transfer.batch.BatchItem;

import java.util.ArrayList;
import java.util.List;

public class UploadBatch {
    public int size;
    public long time = -1L;
    public List<BatchItem> records = new ArrayList();
}
