/*
 * Keeps one gather controller running and restarts it when the cloud sends a gather config with a
 * new version.
 */
package com.amap.android.location.module;

import com.amap.icecream.gather.GatherController;
import com.amap.location.support.log.Logger;

import org.json.JSONObject;

public class GatherManager
 {

   private static GatherController gatherer;

   private static boolean started;

   /**
    * Version of the config last started successfully; it is "" before any start.
    */
   private static String configVersion = "";

   public static void start(JSONObject configJson) {
     if (configJson == null) {
       return;
     }

     try {
       // A config without "ver" counts as version "". For example, ver "3" sent twice while
       // running starts the controller once.
       String configVer = configJson.optString("ver", "");

       // Same config version already running: nothing to do.
       if (configVersion.equals(configVer) && started) {
         return;
       }

       stop();

       Logger.verbose("GatherWrapper", "nlp gather start");

       gatherer = new GatherController();
       gatherer.start(configJson);

       configVersion = configVer;
       started = true;

     } catch (Exception exp) {
       Logger.debugThrowable("GatherWrapper", exp);
     }
   }

   /**
    * The old controller reference is kept and only started is cleared, so the same version can be
    * started again afterwards.
    */
   public static void stop() {
     if (gatherer != null) {
       gatherer.stop();
       started = false;
     }
   }

 }
