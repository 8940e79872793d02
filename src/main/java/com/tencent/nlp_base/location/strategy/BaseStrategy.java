/*
 * Abstract base for interval strategies that keeps the provider array handed in at construction,
 * readable by subclasses in this package.
 */
package com.tencent.nlp_base.location.strategy;

import com.tencent.nlp_base.location.provider.ProviderBase;

import java.util.concurrent.locks.ReentrantLock;

public abstract class BaseStrategy implements IntervalStrategy {
    private ReentrantLock lock = new ReentrantLock();
    ProviderBase[] providers;

    protected BaseStrategy(ProviderBase[] providers) {
        this.providers = providers;
    }

}
