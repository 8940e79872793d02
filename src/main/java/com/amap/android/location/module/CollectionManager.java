/*
 * Owns a single collection controller and its config as static state guarded by the class lock.
 * start builds both once, applies the local defaults and then starts the controller with them;
 * stop tears both down and nulls them. The setters and applyConfig do nothing while collection is
 * stopped.
 */
package com.amap.android.location.module;

import com.amap.location.collect.CollectionConfig;
import com.amap.location.collect.CollectionController;

import org.json.JSONObject;

public class CollectionManager
 {

   static volatile CollectionController collectionController;

   static volatile CollectionConfig collectionConfig;

   /**
    * A second start while running does nothing. Defaults are applied before controller.start, so
    * the controller starts with realtime reporting and storage on, and with upload, collecting and
    * tracking off.
    */
   public static synchronized void start() {
     if (collectionController == null) {
       collectionController = new CollectionController();
       collectionConfig = new CollectionConfig();
       applyDefaults();
       collectionController.start(collectionConfig);
     }
   }

   public static synchronized void stop() {
     if (collectionController != null) {
       collectionController.stop();
       collectionConfig = null;
       collectionController = null;
     }
   }

   /**
    * Needs collectionConfig to exist, so it works only after start has created it; unlike the
    * other methods it takes no lock.
    */
   public static void applyDefaults() {
     collectionConfig.getReportConfig().setRealtime(true);
     collectionConfig.getStorageConfig().setEnabled(true);
     collectionConfig.getStorageConfig().setUploadEnabled(false);
     collectionConfig.setCollecting(false);
     collectionConfig.getTrackConfig().setEnabled(false);
   }

   public static synchronized void setPeakTimeEnabled(boolean enable) {
     if (collectionConfig != null) {
       collectionConfig.getStorageConfig().setPeakTimeEnabled(enable);
     }
   }

   public static synchronized void setRandomTimeEnabled(boolean enable) {
     if (collectionConfig != null) {
       collectionConfig.getTrackConfig().setRandomTimeEnabled(enable);
     }
   }

   /**
    * Cloud updates arriving before start are dropped, not queued.
    */
   public static synchronized void applyConfig(JSONObject config) {
     if (collectionController != null) {
       collectionController.updateConfig(config);
     }
   }

   public static synchronized String getVersion() {
     return CollectionController.getVersion();
   }
 }
