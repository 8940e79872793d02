/*
 * Holds one registration: the event class a handler accepts, the handler Method, and the object
 * EventBus invokes it on.
 */
package com.tencent.nlp_base.event;

import java.lang.reflect.Method;

public final class Subscriber {
    final Class<?> eventType;
    final Method handlerMethod;
    final Object target;
    private final boolean sticky;

    public Subscriber(Class<?> eventType, Method m, Object target) {
        this.eventType = eventType;
        this.handlerMethod = m;
        this.target = target;
        this.sticky = false;
    }
}
