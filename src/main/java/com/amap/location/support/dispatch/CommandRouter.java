/*
 * Routes named app-state commands to registered listeners as bit codes. dispatchCommand turns the
 * command string into a kind, stores the value in the matching field that the getters read, and
 * picks one bit for that kind. Listeners whose mask holds that bit are notified, either through
 * the sink built on the shared worker job or directly on the calling thread.
 */
package com.amap.location.support.dispatch;

import com.amap.location.support.AppHub;
import com.amap.location.support.task.EventCallback;
import com.amap.location.support.task.TaskExecutor;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class CommandRouter {

    /**
     * Copy-on-write set: notifyListeners walks a snapshot, so adding or removing a listener during
     * a notification does not disturb it, and a listener equal to one already held is stored only
     * once.
     */
    private static Set<EventListener> listeners = new CopyOnWriteArraySet<>();
    private static TaskExecutor sink;
    
    private static boolean navEnabled;
    private static volatile boolean appStatus = true;
    private static volatile int sceneType = -1;
    private static volatile int appIod = -1;
    private static volatile boolean navCmd = false;

    private static int pendingState = -1;

    public static int getSceneType() {
        return sceneType;
    }

    public static int getAppIod() {
        return appIod;
    }

    public static boolean isAppStatus() {
        return appStatus;
    }

    public static boolean isNavCmd() {
        return navCmd;
    }

    /**
     * An unknown type gives kind -1 and stateType 0, so the method returns before any field or
     * listener is touched. For example, "cmdnavi" with value 3 sets navCmd to true and signals bit
     * 4; value2 and extra are only handed to the sink.
     */
    public static void dispatchCommand(String type, int value, int value2, String extra) {
        int kind;
        switch (type) {
            case "loc_scene": kind = 1; break;
            case "cmdappiod": kind = 4; break;
            case "cmdappstatus": kind = 0; break;
            case "cmdappexit": kind = 3; break;
            case "cmdnavi": kind = 2; break;
            default: kind = -1;
        }
        // bit flag matched against each listener's mask; 0 means nothing to notify
        int stateType = 0;
        switch (kind) {
            // appStatus becomes true only for value 1. cmdappexit stores nothing and only signals
            // bit 8.
            case 0: appStatus = value == 1; stateType = 1; break;
            case 1: sceneType = value; stateType = 2; break;
            case 2: navCmd = value > 0; stateType = 4; break;
            case 3: stateType = 8; break;
            case 4: appIod = value; stateType = 16; break;
        }
        if (stateType == 0) return;
        // The sink is built once, on the shared worker job, and only after that job exists.
        // Until then, listeners are called directly on the caller's thread.
        if (sink == null && AppHub.getJob() != null) {
            sink = AppHub.getTaskFactory().createHandler(AppHub.getJob(), new EventCallback() {
                @Override
                public void onEvent(int code, int arg1, int arg2, Object payload) {
                    notifyListeners(code);
                }
            });
        }
        if (sink != null) {
            sink.tryAcquireWith(stateType, value, value2, extra);
        } else {
            notifyListeners(stateType);
        }
    }

    /**
     * A listener is called when its mask holds every bit of code. With mask 6 (bits 2 and 4), code
     * 4 matches and code 8 does not.
     */
    private static void notifyListeners(int code) {
        Iterator<EventListener> iter = listeners.iterator();
        while (iter.hasNext()) {
            EventListener listener = iter.next();
            if (listener == null) continue;
            if ((listener.getMask() & code) == code) {
                listener.onEvent(code);
            }
        }
    }

    public static void addListener(EventListener listener) {
        if (listener == null) return;
        listeners.add(listener);
    }

    public static void removeListener(EventListener listener) {
        if (listener == null) return;
        listeners.remove(listener);
    }

    public static boolean isNavEnabled() {
        return navEnabled;
    }

    /**
     * Kept apart from dispatchCommand; no command changes this flag.
     */
    public static void setNavEnabled(boolean enabled) {
        navEnabled = enabled;
    }
}
