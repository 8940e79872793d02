/*
 * One stored cache entry: it loads bytes, saves JSON and reports its id.
 */
package com.amap.location.cache;

import org.json.JSONObject;

/** A stored cache blob with its id. */
public interface CacheStore {
    byte[] load();

    void save(JSONObject json);

    String getId();
}
