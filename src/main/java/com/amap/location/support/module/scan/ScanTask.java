/*
 * Base for tasks added to a ScanModule: it holds a label plus mutable timestamp, ratio and running
 * state behind plain getters and setters, and subclasses implement handling of a ScanRequest and
 * per-provider process, prioritized process and cancel calls.
 */
package com.amap.location.support.module.scan;

import com.amap.location.support.model.location.ScanRequest;

public abstract class ScanTask {

    /**
     * Empty by default; the String constructor stores whatever it is given, null included.
     */
    private String label = "";
    private long timestamp = 0;
    private double ratio = 0;
    private boolean running = false;

    public ScanTask() {

    }

    public ScanTask(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public abstract void handle(ScanRequest request);

    public abstract void process(String provider);

    public abstract void processWithPriority(String provider, int status);

    public abstract void cancel(String provider);

}
