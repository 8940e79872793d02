/*
 * Declares a feature source that reports its sensor type, priority and timestamp, schedules its
 * next run, and fills an FpsRecord.
 */
package com.amap.location.fps;

import com.amap.location.locres.LocationInfo2;
import com.amap.location.support.model.FpsRecord;
import com.amap.location.support.model.location.TaskRequest;

public interface FeatureProvider {
  int getSensorType();

  int getPriority();

  void scheduleNext();

  void collect(LocationInfo2 state, TaskRequest request, FpsRecord buffer);

  long getTimestamp();
}
