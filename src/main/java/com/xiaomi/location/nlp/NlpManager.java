/*
 * Runs the location engine on its own "LocationEngine" looper thread and connects callers to it.
 * init creates the thread, and once its looper is ready the thread builds and starts the engine
 * and posts requests that arrived earlier. Requests from any thread go through postRunnable, which
 * either queues them or posts them to the engine thread, and a read-write lock keeps them in call
 * order. Engine callbacks are re-posted to the handler created in init, so the listener runs on
 * the thread that called init.
 */
package com.xiaomi.location.nlp;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;

import com.xiaomi.location.common.log.BugReportLogger;
import com.xiaomi.location.common.log.Logger;
import com.xiaomi.location.client.LocationClient2;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class NlpManager {
    private static NlpManager instance;
    private static final Object lock = new Object();

    private Context context;
    private Handler mainHandler;
    private Handler workHandler;
    private ReentrantReadWriteLock threadLock;
    /**
     * Several readers may add to this list at once, so additions synchronize on it, while draining
     * happens under the write lock.
     */
    private List<Runnable> pendingTasks;

    private LocationClient2 engine;

    private NlpLocationListener listener;

    private NlpManager() {
        this.pendingTasks = new ArrayList<>();
        this.threadLock = new ReentrantReadWriteLock();
    }

    public static NlpManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new NlpManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first call builds the handlers and the thread; later calls just replace context.
     * mainHandler binds to the calling thread's Looper, so init must be called on a thread that
     * has one.
     */
    public void init(Context context) {
        this.context = context;
        if (this.mainHandler != null) {
            Logger.debug("NLPManager", "has initialized, ignore");
            return;
        }

        this.mainHandler = new Handler();
        HandlerThread engineThread = new HandlerThread("LocationEngine") {
            @Override
            protected void onLooperPrepared() {
                BugReportLogger.getInstance().log(1, "NLPManagerwriteLock lock");
                // Holding the write lock blocks postRunnable until workHandler is set and the
                // queued tasks are posted, so no new request can overtake an older queued one.
                threadLock.writeLock().lock();
                workHandler = new Handler(getLooper());

                ListenerRelay relay = new ListenerRelay();
                engine = new LocationClient2(context.getApplicationContext(), getLooper(), relay);

                // NlpConfig.init must already have run for the mode to be read correctly. In NLP
                // mode the start also starts the location tree.
                engine.start();

                // These tasks run only after onLooperPrepared returns, on this same looper, so
                // engine is already set when they execute.
                if (pendingTasks.size() > 0) {
                    for (Runnable runnable : pendingTasks) {
                        workHandler.post(runnable);
                    }
                    pendingTasks.clear();
                }
                threadLock.writeLock().unlock();
                BugReportLogger.getInstance().log(1, "NLPManagerwriteLock unlock");
            }
        };
        engineThread.start();
    }

    public void setListener(NlpLocationListener listener) {
        this.listener = listener;
    }

    /**
     * engine is used only inside the posted task on the engine thread, where it is always set
     * before any posted task runs.
     */
    public void requestLocationUpdates(final long interval, final boolean singleShot, final String tag) {
        BugReportLogger.getInstance().log(1, "NLPManagerrequestLocationUpdates" + tag);
        postRunnable(new Runnable() {
            @Override
            public void run() {
                engine.startRequest(interval, singleShot, tag);
            }
        });
    }

    public void removeRequest() {
        BugReportLogger.getInstance().log(1, "NLPManagerremoveRequest");
        postRunnable(new Runnable() {
            @Override
            public void run() {
                engine.stopRequest();
            }
        });
    }

    /**
     * Runs on the caller's thread; until the engine thread has built the engine, nothing is
     * printed.
     */
    public void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        if (engine != null) {
            engine.dump(fd, pw, args);
        }
    }

    /**
     * A null runnable is ignored. While workHandler is null, the task is queued for the engine
     * thread to post once it is ready.
     */
    private void postRunnable(Runnable r) {
        BugReportLogger.getInstance().log(1, "NLPManagerpostRunnable lock");
        threadLock.readLock().lock();
        if (workHandler == null || r == null) {
            if (r != null) {
                synchronized (pendingTasks) {
                    pendingTasks.add(r);
                }
            }
        } else {
            workHandler.post(r);
        }
        threadLock.readLock().unlock();
        BugReportLogger.getInstance().log(1, "NLPManagerpostRunnable unlock");
    }

    private class ListenerRelay implements NlpLocationListener {

        @Override
        public void onLocation(final Location loc) {
            // listener is read when the posted task runs, so clearing it with setListener drops
            // deliveries still queued on mainHandler.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLocation(loc);
                    }
                }
            });
        }

        @Override
        public void onAvailabilityChanged(final boolean available) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAvailabilityChanged(available);
                    }
                }
            });
        }
    }
}
