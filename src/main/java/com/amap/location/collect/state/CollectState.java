package com.amap.location.collect.state;

import com.amap.location.collect.store.SignalStore;

/** What the running collection remembers: the time of its last fingerprint and the latest signals. */
public class CollectState {
    /** Fix time of the last fingerprint, ms; 0 before the first. */
    public static long lastTime;

    public static void clear() {
        lastTime = 0;
        SignalStore.saveCells(null);
        SignalStore.saveWifis(null);
    }
}
