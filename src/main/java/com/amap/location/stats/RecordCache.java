/*
 * Keeps per-session state: a last time, an enabled flag, a set of seen ids and a small map of task
 * requests keyed by id.
 */
package com.amap.location.stats;

import com.amap.location.support.model.location.TaskRequest;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class RecordCache {

  private long lastTime = -1;
  private boolean enabled = false;

  private HashSet<Long> seenIds = new HashSet<>();
  // Keeps at most the 10 most recently inserted entries
  private LinkedHashMap<Long, TaskRequest> cache = new LinkedHashMap<Long, TaskRequest>(10) {
    @Override
    protected boolean removeEldestEntry(Map.Entry<Long, TaskRequest> eldest) {
      return size() > 10;
    }
  };

}
