/*
 * Lifecycle wrapper around one of two trackers, chosen once in start. With realTime, a GpsTracker
 * handles dispatch and an NlpDelegate becomes the AppHub request callback; otherwise one
 * LocationTracker does both. Calls must follow start, then activate, because until activation
 * dispatch and the request methods do nothing. All public methods synchronize on the instance, and
 * the setters and applyConfig edit the LocationInfo from start in place.
 */
package com.amap.android.location.module;

import com.amap.location.fps.GpsTracker;
import com.amap.location.fps.LocationInfo;
import com.amap.location.fps.LocationTracker;
import com.amap.location.support.AppHub;
import com.amap.location.support.model.FpsRecord;
import com.amap.location.support.task2.TaskConfig;
import com.amap.location.support.task.Job;

import java.util.Map;

import org.json.JSONObject;

public class NlpController
 {

   private LocationTracker locationTracker = null;

   private GpsTracker gpsTracker = null;

   private LocationInfo config;

   private boolean started;

   private boolean active;

   private Job locationListener;

   /**
    * Only the first call stores trackerInfo and builds a tracker; later calls ignore their
    * arguments.
    */
   public synchronized void start(LocationInfo trackerInfo, boolean realTime) {
     if (!started) {
       config = trackerInfo;
       locationListener = AppHub.getDefaultJob();

       if (realTime) {
         gpsTracker = new GpsTracker(trackerInfo);
         AppHub.setRequestCallback(new NlpDelegate(trackerInfo));
       } else {
         locationTracker = new LocationTracker(trackerInfo);
         AppHub.setRequestCallback(locationTracker);
       }
     }
     started = true;
   }

   /**
    * Does nothing before start, and repeated calls start the trackers only once.
    */
   public synchronized void activate() {
     if (!started) {
       return;
     }

     if (active == false) {
       if (locationTracker != null) {
         locationTracker.start();
       }

       if (gpsTracker != null) {
         gpsTracker.start();
       }
     }
     active = true;
   }

   public synchronized void deactivate() {
     if (!started) {
       return;
     }

     if (active) {
       if (locationTracker != null) {
         locationTracker.stop();
       }

       if (gpsTracker != null) {
         gpsTracker.stop();
       }
     }
     active = false;
   }

   public synchronized void dispatch(FpsRecord fps, TaskConfig request, int retryType) {
     // gpsTracker is null unless start was called with realTime true; else the LocationTracker answers.
     if (active && gpsTracker != null) {
       gpsTracker.dispatch(fps, request, retryType);
     } else if (active && locationTracker != null) {
       locationTracker.dispatch(fps, request, retryType);
     }
   }

   /**
    * Routes to the callback's onStart; when the callback is an NlpDelegate, that also stops and
    * drops its lazily created tracker.
    */
   public synchronized void removeRequest(TaskConfig request) {
     if (active) {
       AppHub.getRequestCallback().onStart(request);
     }
   }

   public synchronized void sendRequestWithParams(TaskConfig request, Map<String, String> p) {
     if (active) {
       AppHub.getRequestCallback().onSuccess(request, locationListener, p);
     }
   }

   /**
    * Edits the config even before activation, but the trackers are told about the change only
    * while active.
    */
   public synchronized void setRealTimeEnabled(boolean enabled) {
     if (config == null) {
       return;
     }

     config.locator.realTimeEnabled = enabled;

     if (active && locationTracker != null) {
       locationTracker.updateInfo(config);
     }

     if (active && gpsTracker != null) {
       gpsTracker.updateOfflineConfig(config.locator);
     }

   }

   public synchronized void setCacheEnabled(boolean enabled) {
     if (config == null) {
       return;
     }

     config.enableWifi = enabled;
   }

   /**
    * type is stored as the request's cycle in milliseconds, fast mode is turned off and retryTimes
    * is recorded before the request goes to the callback's onFailure.
    */
   public synchronized void sendRequest(int type, TaskConfig request, boolean retryFlag, int retryTimes) {
     if (active) {
       request.setCycleMillis(type);
       request.setFastMode(false);
       request.setRetryCount(retryTimes);
       AppHub.getRequestCallback().onFailure(request, retryFlag, locationListener);
     }
   }

   public synchronized void applyConfig(JSONObject nlp) {
     if (config != null && config.config != null) {
       ((NlpLocationStrategy) config.config).updateFromCloud(nlp);
     }
   }

 }
