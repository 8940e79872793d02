/*
 * Picks the strategy once, at construction, then forwards every event and interval query to it. A
 * DefaultStrategy is always built, and on API 28 and later it is wrapped in a ThrottledStrategy.
 */
package com.tencent.nlp_base.location.strategy;

import android.os.Build;

import com.tencent.nlp_base.gps.GpsInfo;
import com.tencent.nlp_base.location.provider.ProviderBase;

public final class StrategySelector implements IntervalStrategy {
    public BaseStrategy strategy;

    public StrategySelector(ProviderBase[] providers) {
        strategy = new DefaultStrategy(providers);
        if (Build.VERSION.SDK_INT >= 28) {
            // The wrapper reuses the default's providers; on these versions getInterval gives the
            // larger of 15000 and 30000, so 30000, and GPS events are dropped.
            strategy = new ThrottledStrategy(strategy);
        }
    }

    @Override
    public void onGpsInfoEvent(GpsInfo gpsInfo) {
        strategy.onGpsInfoEvent(gpsInfo);
    }

    @Override
    public void onNetworkEvent(String event) {
        strategy.onNetworkEvent(event);
    }


    @Override
    public void onScreenEvent(String event) {
        strategy.onScreenEvent(event);
    }

    @Override
    public long getInterval() {
        return strategy.getInterval();
    }
}
