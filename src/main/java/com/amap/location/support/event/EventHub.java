/*
 * Static registries for scan tasks, log listeners and event sinks, with dispatch sending an event
 * mask to each sink whose mask covers it. addListener and removeListener keep the enabled flag in
 * step with whether any sink is registered, and dispatch checks that flag first.
 */
package com.amap.location.support.event;

import com.amap.location.support.module.scan.ScanTask;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class EventHub {
    /**
     * Copy-on-write set, so adds and removes from other threads never disturb an iteration in
     * progress.
     */
    private static Set<ScanTask> listeners;
    /**
     * Plain HashSet, so add and remove both lock on the set itself.
     */
    private static Set<LogListener> logListeners;
    private static Set<Object> extras;
    private static Set<EventSink> sinks;

    /**
     * Public, so it can also be set directly; the next addListener or removeListener call
     * overwrites it.
     */
    public static boolean enabled;

    static {
        listeners = new CopyOnWriteArraySet();
        logListeners = new HashSet();
        extras = new HashSet();
        sinks = new CopyOnWriteArraySet();
    }

    /**
     * A sink gets the call only if its mask contains every bit of eventMask: mask 0b0110 gets
     * event 0b0010 but not 0b0011. Nothing is delivered while no sink is registered.
     */
    public static void dispatch(long eventMask, Object... events) {
        if (!enabled) {
            return;
        }
        // Iterates a snapshot, so a sink added or removed during dispatch does not change this
        // pass.
        for (EventSink sink : sinks) {
            if (sink != null && (sink.getMask() & eventMask) == eventMask) {
                sink.onEvent(eventMask, events);
            }
        }
    }

    public static void addScanTask(ScanTask task) {
        if (task == null) {
            return;
        }
        listeners.add(task);
    }

    public static void removeScanTask(ScanTask task) {
        if (task == null) {
            return;
        }
        listeners.remove(task);
    }

    public static void addLogListener(LogListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (logListeners) {
            logListeners.add(listener);
        }
    }

    public static void removeLogListener(LogListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (logListeners) {
            logListeners.remove(listener);
        }
    }

    public static void addListener(EventSink sink) {
        if (sink == null) {
            return;
        }
        sinks.add(sink);
        enabled = true;
    }

    public static void removeListener(EventSink sink) {
        if (sink == null) {
            return;
        }
        sinks.remove(sink);
        enabled = !sinks.isEmpty();
    }

}
