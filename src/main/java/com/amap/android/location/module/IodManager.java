/*
 * Singleton that periodically rates how widely the satellites from the latest scan spread around
 * the horizon, and dispatches the result as the "cmdappiod" command. init supplies the job and
 * creates the scheduler. start registers SampleCollector with the scan monitor and schedules
 * iodTask after 1 s; the task then reruns every intervalMillis while started. SampleCollector
 * keeps the latest non-empty scan, and evaluate turns it into -1, 1 or 2 using threshold, which
 * applyConfig may change along with the enabled flag.
 */
package com.amap.android.location.module;

import com.amap.location.support.AppHub;
import com.amap.location.support.model.scan.ScanPoint;
import com.amap.location.support.dispatch.CommandRouter;
import com.amap.location.support.module.scan.ScanStatusListener;
import com.amap.location.support.log.Logger;
import com.amap.location.support.task.Job;
import com.amap.location.support.task.TaskExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class IodManager
 {
   private SampleCollector sampleCollector = new SampleCollector();

   private Job locationListener;

   private TaskExecutor scheduler;

   private boolean started;

   private boolean enabled = true;

   /**
    * Coverage in degrees below which evaluate reports 1; set from the cloud "max" key.
    */
   private int threshold = 270;

   /**
    * Serves both as the evaluation period and as the age after which scan samples count as stale.
    */
   private long intervalMillis = 30000L;

   private static volatile IodManager instance;

   private static Object lock = new Object();

   private IodManager() {}

   /**
    * Double-checked locking on the volatile instance creates exactly one object, even when the
    * first calls run concurrently.
    */
   public static IodManager getInstance() {
     if (instance == null) {
       synchronized (lock) {
         if (instance == null) {
           instance = new IodManager();
         }
       }
     }
     return instance;
   }

   /**
    * Must run before start: without it scheduler is null, so no evaluation is ever scheduled.
    */
   public void init(Job job) {
     this.locationListener = job;
     scheduler = AppHub.getExecutorFactory().createHandler(job, null);
   }

   public void start() {
     if (!started && enabled) {
       AppHub.getDeviceManager().getScanMonitor().addStatusListener(sampleCollector, locationListener);
       if (scheduler != null) {
         scheduler.submitDelayed(iodTask, 1000L);
       }
     }
     started = true;
   }

   /**
    * The pending task is not cancelled; it ends on its next run because started is false.
    */
   public void stop() {
     if (started && enabled) {
       AppHub.getDeviceManager().getScanMonitor().removeStatusListener(sampleCollector);
     }
     started = false;
   }

   /**
    * A null section changes nothing, and re-enabling only sets the flag without starting anything.
    */
   public void applyConfig(JSONObject iod) {
     if (iod != null) {
       try {
         boolean enable = iod.optBoolean("enable", true);
         threshold = iod.optInt("max", threshold);

         // Stop while still enabled so the listener is unregistered.
         if (!enable) {
           stop();
         }
         enabled = enable;

       } catch (Exception e) {
         Logger.reportError(e);
       }
     }
   }

   private Runnable iodTask  = new Runnable() {

                               @Override
                               public void run() {
                                 if (!started) {
                                   return;
                                 }
                                 // The task reschedules itself only after dispatching, so a stop
                                 // between runs ends the loop.
                                 CommandRouter.dispatchCommand("cmdappiod", sampleCollector.evaluate(), 0, null);
                                 if (scheduler != null) {
                                   scheduler.submitDelayed(iodTask, intervalMillis);
                                 }
                               }

                             };

   private class SampleCollector implements ScanStatusListener {
     private long lastUpdate;

     private IodManager.AngleComparator comparator = new IodManager.AngleComparator();

     private List<ScanPoint> samples;

     SampleCollector() {
       samples = new ArrayList();
     }

     @Override
     public void onStart() {}

     @Override
     public void onProgress(int percent) {}

     @Override
     public void onStop() {}

     @Override
     public void onScanComplete(int wifiCount, float completeRatio, List<ScanPoint> result) {
       // Null or empty results are ignored, so the previous samples remain until they grow older
       // than intervalMillis.
       if (result != null && result.size() > 0) {
         samples.clear();
         samples.addAll(result);
         lastUpdate = AppHub.getClock().now();
       }
     }

     // -1 when there are no recent samples, 1 when the spread is below the threshold, otherwise 2.
     public int evaluate() {
       if (samples == null || samples.size() <= 0) {
         return -1;
       }
       // abs makes a clock that moved backwards count as a positive gap.
       long lastUpdateGap = Math.abs(AppHub.getClock().now() - lastUpdate);
       if (lastUpdateGap > intervalMillis) {
         return -1;
       }
       double spread = 0;
       try {
         List<IodManager.SignalSample> sampleList = new ArrayList();
         for (ScanPoint p : samples) {
           // Only satellites with C/N0 above 20 and elevation above 30 degrees are counted.
           if (p.cn0 > 20.0F && p.elevation > 30.0F) {
             IodManager.SignalSample sample = new IodManager.SignalSample();
             sample.angle = p.azimuth;
             sample.elevation = p.elevation;
             sample.cn0 = p.cn0;
             sampleList.add(sample);
           }
         }
         // If filtering or sorting throws, spread stays 0 and evaluate returns 1.
         spread = computeSpread(sampleList);
       } catch (Exception exp) {
         Logger.reportError(exp);
       }
       return spread < threshold ? 1 : 2;
     }

     private double computeSpread(List<IodManager.SignalSample> samples) {
       // Two or fewer usable satellites give spread 1, which is below any threshold greater than
       // 1, so evaluate returns 1.
       if (samples.size() <= 2) {
         return 1;
       }
       Collections.sort(samples, comparator);
       return maxGap(samples);
     }

     // Angular coverage in degrees: 360 minus the widest gap between neighbouring angles, wrap-around included.
     private double maxGap(List<IodManager.SignalSample> samples) {
       double gap = -1;

       for (int i = 1; i < samples.size(); i++) {
         IodManager.SignalSample gapStar = samples.get(i);
         IodManager.SignalSample gapEnd = samples.get(i - 1);
         double gap2 = gapStar.angle - gapEnd.angle;
         if (gap2 > gap) {
           gap = gap2;
         }
       }

       IodManager.SignalSample before = samples.get(0);
       IodManager.SignalSample after = samples.get(samples.size() - 1);
       // With angles sorted ascending, for example 10, 100 and 200, the neighbour gaps are 90 and
       // 100 and the wrap gap is 10 - 200 + 360 = 170, so coverage is 360 - 170 = 190, below the
       // default 270.
       double gap3 = before.angle - after.angle + 360;
       if (gap3 > gap) {
         gap = gap3;
       }
       return 360 - gap;
     }
   }

   /**
    * Copy of one ScanPoint that passed the C/N0 and elevation filter; angle holds its azimuth.
    */
   private class SignalSample {
     double angle;

     double elevation;

     double cn0;
   }

   /**
    * Raw Comparator that casts both arguments to SignalSample and orders them by ascending
    * azimuth.
    */
   private class AngleComparator implements Comparator {
     private AngleComparator() {}

     @Override
     public int compare(Object s1, Object s2) {
       return compareSamples((SignalSample) s1, (SignalSample) s2);
     }

     public int compareSamples(IodManager.SignalSample sample1, IodManager.SignalSample sample2) {
       if (sample1.angle > sample2.angle) return 1;
       if (sample1.angle < sample2.angle) return -1;
       // Equal angles never compare as 0. The sample with the higher or equal elevation sorts
       // after the other.
       if (sample1.angle == sample2.angle) return sample1.elevation >= sample2.elevation ? 1 : -1;
       return 0;
     }
   }

 }
