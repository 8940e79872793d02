/*
 * Extends ScanMeta with a count, a signal level and a tag, and keeps a local record of every added
 * flag.
 */
package com.amap.icecream.gather.signal.holders;

public class SignalSample extends com.amap.location.support.model.scan.ScanMeta {
    private int flags = 0;
    public int count = 0;
    public double signalLevel = 0.0;
    public String tag = "";

    @Override
    public void addFlag(int flag) {
        super.addFlag(flag);

        // OR keeps earlier bits, so adding 2 twice still leaves 2.
        flags |= flag;
    }
}
