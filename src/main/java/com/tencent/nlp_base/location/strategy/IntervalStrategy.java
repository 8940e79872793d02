/*
 * Contract for strategies that take GPS, network and screen events and supply an interval.
 */
package com.tencent.nlp_base.location.strategy;

import com.tencent.nlp_base.gps.GpsInfo;

public interface IntervalStrategy {

    void onGpsInfoEvent(GpsInfo event);
    void onNetworkEvent(String event);
    void onScreenEvent(String event);

    long getInterval();
}
