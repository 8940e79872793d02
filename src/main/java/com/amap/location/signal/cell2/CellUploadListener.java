/*
 * Fans one upload registration out to many records: each subscribed record gets a
 * CellEventHandler, the registry asks the shared upload controller for service with the bitwise
 * union of their flag masks, and data pushed in through append2 is rebroadcast as event 1 to every
 * handler, which then filters by its record's mask. onObserversChanged keeps currentFlags, which
 * getTimestamp reports to the controller, in step with the subscribers. The status queries forward
 * to CellListenerProvider.
 */
package com.amap.location.signal.cell2;

import com.amap.location.signal.provider.CellListenerProvider;
import com.amap.location.support.AppHub;
import com.amap.location.support.task.Job;
import com.amap.location.support.module.upload.UploadController;
import com.amap.location.support.module.upload.UploadRecord;
import com.amap.location.support.observer.ObserverRegistry;
import com.amap.location.support.observer.Subscription;
import com.amap.location.support.util.DataCodec;

import org.json.JSONObject;

import java.util.Iterator;

public class CellUploadListener extends ObserverRegistry implements UploadController, UploadRecord {
    
    /**
     * Mask from the previous onObserversChanged, compared against the new union to spot a change
     * that needs a fresh registration.
     */
    private long lastFlags = 0;
    /**
     * Union mask of the current subscribers, exposed to the controller through getTimestamp.
     */
    private long currentFlags = 0;

    @Override
    public Subscription createObserver(Object target, Job queue) {
        return this.createCellHandler((UploadRecord) target, queue);
    }

    public Subscription<UploadRecord> createCellHandler(UploadRecord target, Job queue) {
        return new CellEventHandler(target, queue);
    }

    @Override
    public void onObserversChanged() {
        this.currentFlags = combineFlags();
        // register again whenever the combined flags change
        if (currentFlags > 0 && (!this.enabled || currentFlags != this.lastFlags)) {
            // Example: subscribers asking 0b01 and 0b10 give 0b11; if another asking 0b01 joins,
            // the mask stays 0b11 and, while enabled, no new request is made. enabled holds the
            // controller's answer, so a refused registration is tried again on the next call.
            this.enabled = CellListenerProvider.getInstance().shouldUpload(this, AppHub.getDefaultJob());
        } else if (currentFlags == 0) {
            // No subscriber wants anything, so the registration with the controller is dropped.
            this.enabled = false;
            CellListenerProvider.getInstance().removeListener(this);
        }
        // Stored on every call, the empty case included, so the next comparison starts from the
        // mask just computed.
        this.lastFlags = this.currentFlags;
    }

    // union of the flags requested by all registered records
    private long combineFlags() {
        long flags = 0;
        // An empty registry yields 0, which takes the unregister branch in onObserversChanged.
        Iterator iterator = this.getObservers().iterator();
        while (iterator.hasNext()) {
            flags |= ((UploadRecord) iterator.next()).getTimestamp();
        }
        return flags;
    }

    /**
     * Observers are added and removed on this registry.
     */
    @Override
    public boolean shouldUpload(UploadRecord target, Job queue) {
        return this.register(target, queue);
    }

    @Override
    public boolean removeListener(UploadRecord target) {
        return this.unregister(target);
    }

    /**
     * The state queries use no registry state; each simply asks the shared controller.
     */
    @Override
    public boolean isPaused() {
        return CellListenerProvider.getInstance().isPaused();
    }

    @Override
    public boolean isUploading() {
        return CellListenerProvider.getInstance().isUploading();
    }

    @Override
    public boolean isConnected() {
        return CellListenerProvider.getInstance().isConnected();
    }

    @Override
    public boolean isReady() {
        return CellListenerProvider.getInstance().isReady();
    }

    @Override
    public boolean isBusy() {
        return CellListenerProvider.getInstance().isBusy();
    }

    @Override
    public boolean isEnabled() {
        return CellListenerProvider.getInstance().isEnabled();
    }

    @Override
    public int getPendingCount() {
        return CellListenerProvider.getInstance().getPendingCount();
    }

    @Override
    public void append2(long flags, JSONObject data) {
        // the long flags travel as two int halves
        int[] result = DataCodec.splitLong(flags);
        // Event 1 reaches every CellEventHandler, which rejoins the halves and passes the data on
        // only to records whose mask covers them.
        this.notifyDetailedEvent(1, result[0], result[1], data);
    }

    @Override
    public long getTimestamp() {
        return this.currentFlags;
    }
}
