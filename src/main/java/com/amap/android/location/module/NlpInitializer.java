/*
 * Sets up logging once per process. A LogWriter is configured with file, upload and console output
 * off and a directory under the "nlp" subfolder of the log directory, and it becomes the target of
 * the AppHub log printer. The network library is given a logger that discards every message.
 */
package com.amap.android.location.module;

import com.amap.android.location.module.log.LogWriter;
import com.amap.location.support.AppHub;
import com.amap.location.support.log.LogPrinter;
import com.amap.location.support.util.FileUtil;
import com.autonavi.core.network.log.NetworkLogger;

public class NlpInitializer
 {

   /**
    * Set only after every step has finished, so if a step throws it stays false and a later init
    * tries again.
    */
   private static boolean initialized;

   private static LogWriter providerConfig = new LogWriter();

   private static LogWriter.Config defaultConfig = new LogWriter.Config();

   public static void init() {
     if (initialized) {
       return;
     }
     // All output channels start disabled, though the writer still receives every message through
     // the printer.
     defaultConfig.fileEnabled = false;
     defaultConfig.uploadEnabled = false;
     defaultConfig.consoleEnabled = false;
     defaultConfig.logDir = FileUtil.getLogDir() + "/nlp";
     defaultConfig.productId = 300001;
     providerConfig.init(defaultConfig);

     // Every level is forwarded unchanged to providerConfig, so any filtering depends on the
     // writer's configuration.
     AppHub.setLogPrinter(new LogPrinter() {

                @Override
                public void verbose(String tag, String msg) {
                  if (providerConfig != null) {
                    providerConfig.verbose(tag, msg);
                  }
                }

                @Override
                public void verboseWithExtra(String tag, String msg, String extra) {
                  if (providerConfig != null) {
                    providerConfig.verboseWithExtra(tag, msg, extra);
                  }
                }

                @Override
                public void debug(String tag, String msg) {
                  if (providerConfig != null) {
                    providerConfig.debug(tag, msg);
                  }
                }

                @Override
                public void info(String tag, String msg) {
                  if (providerConfig != null) {
                    providerConfig.info(tag, msg);
                  }
                }

                @Override
                public void error(String tag, String msg) {
                  if (providerConfig != null) {
                    providerConfig.error(tag, msg);
                  }
                }

              });

     // Network library log output is discarded.
     NetworkLogger.setLogger(new NetworkLogger.Logger() {
       @Override
       public void verbose(String tag, String msg) {
       }

       @Override
       public void debug(String tag, String msg) {
       }

       @Override
       public void info(String tag, String msg) {
       }

       @Override
       public void warn(String tag, String msg) {
       }

       @Override
       public void error(String tag, String msg) {
       }
     });
     initialized = true;
   }

 }
