/*
 * Accepts timestamped JSONObject entries and exposes a long via getTimestamp.
 */
package com.amap.location.support.module.upload;

import org.json.JSONObject;

public interface UploadRecord {

    void append2(long ts, JSONObject jsonObject);

    long getTimestamp();
}
