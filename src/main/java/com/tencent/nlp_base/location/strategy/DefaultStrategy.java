/*
 * Fixed strategy that ignores GPS, network and screen events and always reports an interval of
 * 15000, whether asked directly or through a wrapping ThrottledStrategy.
 */
package com.tencent.nlp_base.location.strategy;

import com.tencent.nlp_base.gps.GpsInfo;
import com.tencent.nlp_base.location.provider.ProviderBase;

public final class DefaultStrategy extends BaseStrategy {
    private final static int INTERVAL = 15000;

    protected DefaultStrategy(ProviderBase[] providers) {
        super(providers);
    }

    @Override
    public void onGpsInfoEvent(GpsInfo event) {

    }

    @Override
    public void onNetworkEvent(String event) {
    }

    @Override
    public void onScreenEvent(String event) {
    }

    @Override
    public long getInterval() {
        return INTERVAL;
    }

}
