package com.amap.location.command;

import android.os.Handler;
import android.os.HandlerThread;

import com.amap.location.command.listener.CommandListener;
import com.amap.location.command.net.CommandRequest;
import com.amap.location.support.AppHub;
import com.amap.location.support.model.location.TaskRequest;
import com.amap.location.support.prefs.Prefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the stored cloud command config, then fetches it from the server every config interval
 * ("p") and hands each new one to the listeners. All work runs on its own thread, in order.
 */
class CommandWorker {
    private static final String PREFS = "location_command";
    private final List<CommandListener> listeners = new ArrayList<>();
    private HandlerThread thread;
    private Handler handler;
    private CommandConfig current;
    private long lastFetch;

    private final Runnable fetchTask = new Runnable() {
        @Override
        public void run() {
            fetch();
        }
    };

    synchronized void start() {
        if (thread != null) {
            return;
        }
        thread = new HandlerThread("CommandWorker");
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadLocal();
                fetch();
            }
        });
    }

    synchronized void stop() {
        if (thread != null) {
            handler.removeCallbacksAndMessages(null);
            thread.quitSafely();
            thread = null;
            handler = null;
        }
    }

    /** A listener that registers after a config is held gets it at once. */
    synchronized void register(final CommandListener listener) {
        if (handler == null) {
            listeners.add(listener);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listeners.add(listener);
                if (current != null) {
                    listener.onCommandUpdated(current);
                }
            }
        });
    }

    /** A location result fetches the config again once its interval has passed. */
    synchronized void dispatch(TaskRequest request) {
        if (handler != null && current != null && AppHub.getClock().elapsedRealtime() - lastFetch >= current.interval) {
            handler.removeCallbacks(fetchTask);
            handler.post(fetchTask);
        }
    }

    private void loadLocal() {
        String json = prefs().getString("config", null);
        CommandConfig config = new CommandConfig();
        if (json != null && config.parseConfig(json)) {
            current = config;
            for (CommandListener listener : listeners) {
                listener.onCommandUpdated(config);
            }
        } else {
            for (CommandListener listener : listeners) {
                listener.onLoadLocalFailed();
            }
        }
    }

    private void fetch() {
        lastFetch = AppHub.getClock().elapsedRealtime();
        String json = CommandRequest.fetch(current == null ? 0 : current.version);
        CommandConfig config = new CommandConfig();
        if (json != null && config.parseConfig(json) && (current == null || !json.equals(current.getRawJson()))) {
            current = config;
            Prefs prefs = prefs();
            prefs.putString("config", json);
            prefs.commit();
            for (CommandListener listener : listeners) {
                listener.onCommandUpdated(config);
            }
        }
        Handler h = handler;
        if (h != null) {
            h.postDelayed(fetchTask, current == null ? 6 * 3600 * 1000L : current.interval);
        }
    }

    private static Prefs prefs() {
        return AppHub.getPrefsFactory().getPrefs(PREFS);
    }
}
