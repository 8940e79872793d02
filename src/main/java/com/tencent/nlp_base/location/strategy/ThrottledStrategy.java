/*
 * Wraps another strategy, passing network and screen events on to it, discarding GPS events, and
 * raising its interval to at least 30000.
 */
package com.tencent.nlp_base.location.strategy;

import com.tencent.nlp_base.gps.GpsInfo;

public final class ThrottledStrategy extends BaseStrategy {
    private final static int MIN_INTERVAL = 30000;
    private BaseStrategy delegate;

    public ThrottledStrategy(BaseStrategy delegate) {
        super(delegate.providers);
        this.delegate = delegate;
    }

    @Override
    public void onGpsInfoEvent(GpsInfo gpsInfo) {
    }

    @Override
    public void onNetworkEvent(String event) {
        delegate.onNetworkEvent(event);
    }

    @Override
    public void onScreenEvent(String event) {
        delegate.onScreenEvent(event);
    }

    @Override
    public long getInterval() {
        // Example: a delegate returning 15000 yields 30000; one returning 45000 passes through as
        // 45000.
        return delegate.getInterval() > MIN_INTERVAL ? delegate.getInterval() : MIN_INTERVAL;
    }
}
