/*
 * Receiver for EventHub.dispatch; getMask selects which event bit sets reach onEvent.
 */
package com.amap.location.support.event;

public interface EventSink {
    public long getMask();

    public void onEvent(long mask, Object... events);
}
