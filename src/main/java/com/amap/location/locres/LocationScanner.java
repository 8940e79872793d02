/*
 * Callback contract that takes a round's state and signals; scan returns nothing, and the result
 * comes back through a separate call.
 */
package com.amap.location.locres;

import com.amap.location.support.model.FpsRecord;

/**
 * Locates the signals of one round of the scheduler's loop (the location tracker); its fix goes
 * back through LocationScheduler.collect(state, fix, record).
 */
public interface LocationScanner {
    void scan(LocationInfo2 state, FpsRecord record);
}
