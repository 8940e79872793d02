/*
 * Single process-wide entry point that gates the offline cache on OfflineConfig.enabled and
 * creates the OfflineCore on the first enabled call, so its database pruning runs only then.
 */
package com.amap.location.offline;

import com.amap.location.support.model.FpsRecord;
import com.amap.location.support.model.location.TaskRequest;

public class OfflineManager {

   /**
    * volatile makes the double-checked creation in getInstance publish a fully built object.
    */
   private static volatile OfflineManager instance;
   private OfflineCore core;

   public static OfflineManager getInstance() {
      if (instance == null) {
         synchronized (OfflineManager.class) {
            if (instance == null) {
               instance = new OfflineManager();
            }
         }
      }
      return instance;
   }

   private OfflineManager() {
   }

   /**
    * Synchronized on the manager, so locate and saveLocation never run on the core at the same
    * time; when disabled it returns null without creating the core.
    */
   public synchronized TaskRequest locate(FpsRecord fps, int accuracy) {
      if (!OfflineConfig.enabled) {
         return null;
      } else {
         if (this.core == null) {
            this.createCore();
         }

         return this.core.locate(fps, accuracy);
      }
   }

   public synchronized void saveLocation(FpsRecord fps, TaskRequest location) {
      if (OfflineConfig.enabled) {
         if (this.core == null) {
            this.createCore();
         }

         this.core.saveLocation(fps, location);
      }
   }

   private void createCore() {
      this.core = new OfflineCore();
   }
}
