/*
 * Singleton that lazily resolves the ResultSource returned by the location provider's
 * getLocationModule. It forwards each ResultSource method to that object, so WifiInfo2 result
 * queries and listener registration all reach one shared module.
 */
package com.amap.icecream.gather.signal.delegates;

import com.amap.location.support.wifi.WifiInfo2;
import com.amap.location.support.module.result.ResultListener;
import com.amap.location.support.module.result.ResultSource;
import com.amap.location.support.task.Job;
import java.util.List;

public class BeaconDelegate extends LazyDelegate<ResultSource> implements ResultSource {

    @Override
    public ResultSource createInstance() {
        return resolveProvider();
    }

    private static final BeaconDelegate instance = new BeaconDelegate();

    private BeaconDelegate() {
    }

    public static BeaconDelegate getInstance() {
        return instance;
    }

    /**
     * Runs under LazyDelegate's lock, and its result is cached after the first success. If it
     * throws, for example because no location provider has been set yet, nothing is cached and the
     * next call retries.
     */
    public ResultSource resolveProvider() {
        return com.amap.icecream.gather.signal.holders.ProviderRegistry.getLocationProvider().getLocationModule();
    }

    @Override
    public List<WifiInfo2> getResults() {
        return get().getResults();
    }

    @Override
    public WifiInfo2 getLastResult() {
        return get().getLastResult();
    }

    @Override
    public boolean isFinished() {
        return get().isFinished();
    }

    @Override
    public boolean addListener(ResultListener resultListener, Job job) {
        return get().addListener(resultListener, job);
    }

    @Override
    public boolean addListener(ResultListener resultListener) {
        return get().addListener(resultListener);
    }

    @Override
    public boolean isStarted() {
        return get().isStarted();
    }

    @Override
    public boolean isValid() {
        return get().isValid();
    }
}
