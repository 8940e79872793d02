/*
 * Singleton UploadController that resolves the location provider's upload module on the first call
 * through LazyDelegate. It then forwards each upload decision and state query to that module.
 */
package com.amap.icecream.gather.signal.delegates;

import com.amap.location.support.module.upload.UploadController;
import com.amap.location.support.module.upload.UploadRecord;
import com.amap.location.support.task.Job;

public class SensorDelegate extends LazyDelegate<UploadController> implements UploadController {
    @Override
    public UploadController createInstance() {
        return resolveProvider();
    }

    private static final SensorDelegate instance = new SensorDelegate();

    public static SensorDelegate getInstance() {
        return instance;
    }

    /**
     * Depends on ProviderRegistry holding a location provider. If none is set, the lookup throws,
     * nothing is cached, and the next call retries.
     */
    public UploadController resolveProvider() {
        return com.amap.icecream.gather.signal.holders.ProviderRegistry.getLocationProvider().getUploadModule();
    }

    /**
     * Both shouldUpload overloads return the module's answer unchanged; this class adds no
     * filtering of its own.
     */
    @Override
    public boolean shouldUpload(UploadRecord record, Job job) {
        return get().shouldUpload(record, job);
    }

    @Override
    public boolean shouldUpload(UploadRecord record) {
        return get().shouldUpload(record);
    }

    @Override
    public boolean isPaused() {
        return get().isPaused();
    }

    @Override
    public boolean isUploading() {
        return get().isUploading();
    }


    @Override
    public boolean isConnected() {
        return get().isConnected();
    }

    @Override
    public boolean isReady() {
        return get().isReady();
    }

    @Override
    public boolean isBusy() {
        return get().isBusy();
    }

    @Override
    public boolean isEnabled() {
        return get().isEnabled();
    }
}
