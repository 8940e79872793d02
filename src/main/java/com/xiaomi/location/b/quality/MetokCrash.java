/*
 * Records uncaught exceptions in shared preferences before passing them on to the handler that was
 * installed earlier. init builds the single instance once; that instance captures the previous
 * default handler and installs itself in its place, and later init calls are ignored. When the
 * collect config's cell-motion flag is on, saveCrashInfo writes the stack trace and its causes as
 * a JSON object keyed by time into the "metok_crash" preference file. QualityManager later reads
 * and uploads that same file.
 */
package com.xiaomi.location.b.quality;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.location.collect.CollectConfig;
import com.xiaomi.location.common.log.Logger;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MetokCrash implements Thread.UncaughtExceptionHandler {
    private SimpleDateFormat dateFormat;
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private SharedPreferences prefs;
    private static MetokCrash instance;

    private MetokCrash(Context context) {
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        this.context = context;
        // Captured before being replaced, so uncaughtException can still hand each crash to the
        // earlier handler; if there was none, nothing runs after recording.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        loadPrefs();
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new MetokCrash(context);
        }
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {
        if (CollectConfig.getInstance().isCellMotionEnabled()) {
            recordCrash(throwable);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    private void loadPrefs() {
        try {
            prefs = context.getSharedPreferences("metok_crash",
                    Context.MODE_PRIVATE);
        } catch (Exception e) {
            Logger.error("MetokCrash", "get pre fail e:" + e.toString());
            prefs = null;
        }
    }

    private boolean recordCrash(Throwable ex) {
        if (ex == null) {
            return false;
        }
        saveCrashInfo(ex);
        return true;
    }

    private void saveCrashInfo(final Throwable ex) {
        // Loads the preferences again in case the constructor's attempt failed; if this second try
        // also fails, the crash is dropped.
        if (prefs == null) {
            loadPrefs();
        }
        if (prefs == null) {
            return;
        }
        Writer writer = null;
        PrintWriter printWriter = null;
        try {
            // The timestamp has one-second precision and becomes the only key of the JSON object.
            String time = dateFormat.format(new Date());
            JSONObject jsonObject = new JSONObject();
            writer = new StringWriter();
            printWriter = new PrintWriter(writer);
            ex.printStackTrace(printWriter);
            Throwable cause = ex.getCause();

            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.close();
            jsonObject.put(time, writer.toString());
            // Keep at most about 200 stored crash entries
            if (prefs.getAll().size() <= 200) {
                SharedPreferences.Editor edit = prefs.edit();
                // The key is the current millisecond, so a crash recorded in the same millisecond
                // as an earlier one replaces it.
                edit.putString(System.currentTimeMillis() + "",
                        jsonObject.toString().replaceAll("\"", "'"));
                // commit writes synchronously, so the entry reaches storage before the previous
                // handler runs and the process may end.
                edit.commit();
            }
        } catch (Exception e) {
            Logger.error("MetokCrash", "saveCrashInfo2File", e);
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
                if (printWriter != null) {
                    printWriter.close();
                }
            } catch (IOException e) {
                Logger.error("MetokCrash", "saveCrashInfo2File", e);
            }
        }
    }
}
