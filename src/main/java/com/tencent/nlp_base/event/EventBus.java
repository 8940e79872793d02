/*
 * Reflective publish-subscribe hub shared as a singleton. register scans an object's own declared
 * methods named on...Event and records each one as a Subscriber keyed by its single parameter's
 * class. post invokes, on the posting thread, every handler whose key equals the event's exact
 * runtime class, and unregister drops all of an object's handlers. All three methods synchronize
 * on the bus, so a post finishes before a registration change begins.
 */
package com.tencent.nlp_base.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import com.tencent.nlp_base.log.LogFacade;

public class EventBus {
    private static EventBus instance = null;
    private List<Subscriber> subscribers;

    private EventBus() {
    }

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    public final synchronized void register(Object target) {
        // The list is created lazily, so unregister and post treat a null list as having no
        // subscribers.
        if (this.subscribers == null) {
            this.subscribers = new ArrayList();
        }
        boolean hasRegister = false;
        for (Subscriber subscriber : this.subscribers) {
            // A target already present by equals is skipped, so registering it twice does not
            // double delivery.
            if (target.equals(subscriber.target)) {
                hasRegister = true;
                break;
            }
        }
        if (!hasRegister) {
            // handler methods are found by their "on...Event" naming
            for (Method m : target.getClass().getDeclaredMethods()) {
                String methodName = m.getName();
                if (methodName.startsWith("on") && methodName.endsWith("Event")) {
                    Class<?>[] parameterTypes = m.getParameterTypes();
                    if (parameterTypes.length != 1) {
                        // Handlers found before the offending method stay registered when this
                        // throws.
                        throw new IllegalArgumentException("EventHandler methods must specify a single Object paramter.");
                    }
                    Class<?> eventType = parameterTypes[0];
                    this.subscribers.add(new Subscriber(eventType, m, target));
                }
            }
        }
    }

    public final synchronized void unregister(Object target) {
        if (this.subscribers != null) {
            List<Subscriber> removeSubscribers = new ArrayList();
            for (Subscriber subscriber : this.subscribers) {
                // Entries with a null target are purged along with the target's own entries.
                if (subscriber.target == null || subscriber.target.equals(target)) {
                    removeSubscribers.add(subscriber);
                }
            }
            for (Subscriber subscriber2 : removeSubscribers) {
                this.subscribers.remove(subscriber2);
            }
        }
    }

    public final synchronized void post(Object event) {
        if (event != null) {
            if (this.subscribers != null) {
                for (Subscriber subscriber : this.subscribers) {
                    // The match is on the exact class, so an event of a subclass does not reach a
                    // handler declared for its superclass.
                    if (event.getClass().equals(subscriber.eventType)) {
                        try {
                            subscriber.handlerMethod.invoke(subscriber.target, new Object[]{event});
                        } catch (InvocationTargetException e) {
                            // A failing handler is only logged, and the remaining subscribers
                            // still receive the event.
                            LogFacade.errorWithThrowable("TencentEventBus", "TencentEventBus -> postEvent", e);
                        } catch (IllegalAccessException e2) {
                            LogFacade.errorWithThrowable("TencentEventBus", "TencentEventBus -> postEvent", e2);
                        }
                    }
                }
            }
        }
    }
}
