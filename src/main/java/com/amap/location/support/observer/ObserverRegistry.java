/*
 * Keeps observers in registration order, each wrapped in a subclass-made Subscription that
 * delivers events through its own handler. Registration rejects an observer already present,
 * judged by identity. notifyEvent and notifyDetailedEvent pass each event to every subscription
 * while holding the registry lock. The subclass hears of registrations and removals through
 * onObserversChanged.
 */
package com.amap.location.support.observer;

import com.amap.location.support.task.Job;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class ObserverRegistry<T> {

    private final Set<Subscription<T>> observers = new LinkedHashSet<>();
    protected volatile boolean enabled = false;

    public synchronized boolean register(T observer, Job job) {
        boolean success = false;
        if (observer != null) {
            // The duplicate check is by reference, so equal but distinct observers both register.
            if (findObserver(observer) == null) {
                observers.add(createObserver(observer, job));
                success = true;
            }
            // Called for any non-null observer, even when it was already registered and nothing
            // was added.
            onObserversChanged();
        }
        return success;
    }

    public synchronized boolean unregister(T observer) {
        Subscription<T> finded = findObserver(observer);
        if (finded != null) {
            observers.remove(finded);
            onObserversChanged();
            return true;
        }
        return false;
    }

    private Subscription<T> findObserver(T target) {
        if (target != null) {
            for (Subscription<T> wrapper : observers) {
                if (wrapper.getTarget() == target) {
                    return wrapper;
                }
            }
        }
        return null;
    }

    public synchronized Set<T> getObservers() {
        // Returns a new set of targets, so callers can iterate it while others register.
        Set<T> observeList = new LinkedHashSet<>();
        for (Subscription<T> wrapper : observers) {
            observeList.add(wrapper.getTarget());
        }
        return observeList;
    }

    public synchronized int size() {
        return observers.size();
    }

    /**
     * @param what 消息标识
     * @param data 消息内容
     */
    public synchronized void notifyEvent(final int what, final Object data) {
        for (Subscription<T> wrapper : observers) {
            wrapper.dispatch(what, data);
        }
    }

    public synchronized void notifyDetailedEvent(final int what, final int arg1, final int arg2, final Object msgBody) {
        for (Subscription<T> wrapper : observers) {
            wrapper.dispatchDetailed(what, arg1, arg2, msgBody);
        }
    }

    /**
     * Builds the wrapper for a target; executor picks the job its handler is created from.
     */
    public abstract Subscription<T> createObserver(T target, Job executor);

    public abstract void onObserversChanged();
}
