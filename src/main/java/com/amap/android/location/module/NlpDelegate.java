/*
 * Request callback for real-time mode that keeps a LocationTracker only while it is needed.
 * onFailure and onSuccess create and start the tracker on first use and forward to it. onStart
 * forwards, then stops and discards the tracker, so the next failure or success builds a fresh one
 * from the same LocationInfo.
 */
package com.amap.android.location.module;

import com.amap.location.fps.LocationInfo;
import com.amap.location.fps.LocationTracker;
import com.amap.location.support.task2.Callback;
import com.amap.location.support.task2.TaskConfig;
import com.amap.location.support.task.Job;

import java.util.Map;

public class NlpDelegate implements Callback
 {
   private LocationInfo config;

   private LocationTracker tracker;

   public NlpDelegate(LocationInfo config) {
     this.config = config;
   }

   @Override
   public void onFailure(TaskConfig request, boolean retryFlag, Job jobResult) {
     if (tracker == null) {
       tracker = new LocationTracker(config);
       tracker.start();
     }
     tracker.onFailure(request, retryFlag, jobResult);
   }

   @Override
   public void onSuccess(TaskConfig request, Job jobResult, Map<String, String> p) {
     if (tracker == null) {
       tracker = new LocationTracker(config);
       tracker.start();
     }
     tracker.onSuccess(request, jobResult, p);
   }

   @Override
   public void onStart(TaskConfig request) {
     // Without a tracker there is nothing to forward, so the call is dropped.
     if (tracker != null) {
       tracker.onStart(request);
       tracker.stop();
       tracker = null;
     }
   }
 }
