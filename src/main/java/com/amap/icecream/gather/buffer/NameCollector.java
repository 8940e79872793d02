/*
 * Buffers stamped pairs of a Long value and a name, and writes them into a builder as triple-long
 * records. The event listener is added once while either the running or the suspended flag is set
 * and removed when the last of them is cleared; unlike the other collectors, resume and pause have
 * no size check.
 */
package com.amap.icecream.gather.buffer;

import android.text.TextUtils;

import com.amap.icecream.gather.encoding.CellRecordWriter;
import com.amap.icecream.gather.encoding.TripleLongRecordWriter;
import com.amap.icecream.gather.tuple.StampedPair;
import com.amap.location.support.event.EventHub;
import com.amap.location.support.event.EventSink;
import com.amap.location.support.log.Logger;
import com.a.a.a;

import java.util.List;

public class NameCollector extends BaseCollector {
    private List<StampedPair<Long, String>> pending;
    private ListBatcher<StampedPair<Long, String>> snapshots;
    private EventSink eventListener;

    protected NameCollector() {
        super(null);
    }

    @Override
    public void start() {
        if (!running&&!suspended){
            EventHub.addListener(eventListener);
        }
        running=true;
    }

    @Override
    public void stop() {
        if (running&&!suspended){
            EventHub.removeListener(eventListener);
        }
        running=false;
    }

    @Override
    public void resume() {
        // Adds the listener only if start has not already done so.
        if (!suspended&&!running){
            EventHub.addListener(eventListener);
        }
        suspended=true;
    }

    @Override
    public void pause() {
        // Leaves the listener in place while running still needs it.
        if (suspended&&!running){
            EventHub.removeListener(eventListener);
        }
        suspended=false;
    }

    /**
     * Returns the vector offset of one record per batched pair, or -1 after logging any exception,
     * with the write lock held throughout.
     */
    public int encodeNames(a builder) {
        lock.writeLock().lock();
        try {
            List<StampedPair<Long, String>> taken = snapshots.takeBatch(pending);
            int[] namesOffset = new int[taken.size()];
            for (int i = 0; i < taken.size(); i++) {
                StampedPair<Long, String> item = taken.get(i);
                long stamp = item.startMillis;
                long stampNano=item.startNanos;
                Long f = item.first;
                // A null or empty name is written as the four-letter string "null", so every
                // record carries a string offset.
                String s=TextUtils.isEmpty(item.second)?"null":item.second;
                int nameOffset=builder.writeString(s);
                // Arguments go in the order capture nanos, capture millis, the Long value, then
                // the name's offset.
                int recordOffset = TripleLongRecordWriter.writeRecord(builder,stampNano,stamp,f,nameOffset);
                namesOffset[i] = recordOffset;
            }
            int data = CellRecordWriter.createIntVector12(builder,namesOffset);
            taken.clear();
            return data;
        }catch (Exception e){
            Logger.debugThrowable(logTag,e);
        }finally {
            lock.writeLock().unlock();
        }
        return -1;
    }
}
