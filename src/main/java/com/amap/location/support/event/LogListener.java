/*
 * Marker type with no methods, held in EventHub's synchronized log-listener set.
 */
package com.amap.location.support.event;

public interface LogListener {
}
