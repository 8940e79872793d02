/*
 * Shared entry to AppHub's upload controller, used by CellUploadListener to register itself and to
 * answer status queries: each UploadController method is forwarded to the controller obtained once
 * through LazyProvider.get.
 */
package com.amap.location.signal.provider;

import com.amap.location.support.AppHub;
import com.amap.location.support.task.Job;
import com.amap.location.support.module.upload.UploadController;
import com.amap.location.support.module.upload.UploadRecord;

public class CellListenerProvider extends LazyProvider implements UploadController {
    
    private static final CellListenerProvider INSTANCE = new CellListenerProvider();

    @Override
    public Object create() {
        return this.getDelegate();
    }

    public static CellListenerProvider getInstance() {
        return INSTANCE;
    }

    public UploadController getDelegate() {
        // Fetched from AppHub's module table only when get finds nothing cached.
        return AppHub.getModules().getUploadController();
    }

    @Override
    public boolean shouldUpload(UploadRecord target, Job scheduler) {
        // CellUploadListener passes itself here, so the controller sees one record whose
        // getTimestamp is the union mask of its subscribers; the returned boolean becomes that
        // listener's enabled flag.
        return ((UploadController) this.get()).shouldUpload(target, scheduler);
    }

    @Override
    public boolean removeListener(UploadRecord target) {
        // Called by CellUploadListener when its union mask drops to 0.
        return ((UploadController) this.get()).removeListener(target);
    }

    @Override
    public boolean isPaused() {
        return ((UploadController) this.get()).isPaused();
    }

    @Override
    public boolean isUploading() {
        return ((UploadController) this.get()).isUploading();
    }

    @Override
    public boolean isConnected() {
        return ((UploadController) this.get()).isConnected();
    }

    @Override
    public boolean isReady() {
        return ((UploadController) this.get()).isReady();
    }

    @Override
    public boolean isBusy() {
        return ((UploadController) this.get()).isBusy();
    }

    @Override
    public boolean isEnabled() {
        return ((UploadController) this.get()).isEnabled();
    }

    @Override
    public int getPendingCount() {
        return ((UploadController) this.get()).getPendingCount();
    }
}
