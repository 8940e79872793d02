/*
 * Abstract per-task settings plus a slot for the latest TaskRequest and FpsRecord, which
 * subclasses consume in execute. The two behaviour flags are derived: isImmediate mirrors fastMode
 * and isReasonFiltered mirrors enabled, so setFastMode and setEnabled change them as well.
 */
package com.amap.location.support.task2;

import com.amap.location.support.model.FpsRecord;
import com.amap.location.support.model.location.TaskRequest;

public abstract class TaskConfig {

    private long timestamp;
    private boolean enabled;
    /**
     * Defaults to 86400000 ms, one day; getIntervalMillis does not read this field.
     */
    private int cycleMillis = 86400000;
    private boolean fastMode;
    private int retryCount;
    /**
     * Fixed at construction with no setter; the no-argument constructor leaves it 0.
     */
    private int priority = 0;
    /**
     * Package-private and without getters; setResult always overwrites both fields together.
     */
    TaskRequest result;
    FpsRecord resultRecord;

    public TaskConfig() {

    }

    public TaskConfig(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setCycleMillis(int millis) {
        this.cycleMillis = millis;
    }

    public int getCycleMillis() {
        return cycleMillis;
    }

    public void setFastMode(boolean fastMode) {
        this.fastMode = fastMode;
    }

    public boolean isFastMode() {
        return fastMode;
    }

    public long getIntervalMillis() {
        // Only the fast-mode flag decides: 1000 ms when on, 86400000 ms otherwise, whatever
        // cycleMillis holds.
        return fastMode ? 1000 : 86400000;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Keeps the latest result until the Dispatcher hands it to execute.
     */
    public void setResult(TaskRequest request, FpsRecord fpsRecord) {
        this.result = request;
        this.resultRecord = fpsRecord;
    }

    public abstract void execute(TaskRequest request, FpsRecord fpsRecord);


    /** Each result is handed on at once, not once per cycle. */
    public boolean isImmediate() {
        return fastMode;
    }

    /** Only results of scan reason 1 are handed on. */
    public boolean isReasonFiltered() {
        return enabled;
    }
}
