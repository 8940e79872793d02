/*
 * Keeps, for each key, the last level and timestamp handed to an observed object. It rewrites the
 * object's timestamp on every add, so a reading whose level has not changed keeps the time it was
 * first seen at that level. Subclasses supply the key, level, timestamp, change test, TTL and size
 * cap. Entries are loaded from a per-name file at construction and updated by add and addAll under
 * the instance lock. While started, a self-rescheduling save task writes them back every 60
 * seconds, and stop runs one last save; only a dirty cache is pruned and rewritten.
 */
package com.amap.location.support.aging;

import com.amap.location.support.AppHub;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.Logger;
import com.amap.location.support.task.TaskExecutor;
import com.amap.location.support.util.FileUtil;
import com.amap.location.support.util.LineCodec;
import com.amap.location.support.util.LocationFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AgingCache<T> {

    /**
     * Serves as the log tag and as the prefix of the backing file's name.
     */
    public String name;
    private File file;
    /**
     * Set by any add that creates or restamps an entry; saveTask clears it after flushing.
     */
    private boolean dirty;
    private boolean started = false;
    /**
     * Maps the keyOf key to the stored level, timestamp and last-seen time; the save file holds
     * exactly these entries.
     */
    Map<String, Estimate> estimates = new ConcurrentHashMap<>();

    private TaskExecutor scheduler;

    public AgingCache(String name, TaskExecutor worker) {
        this.scheduler = worker;
        this.name = LocationFormatter.isEmpty(name) ? "unknow" : name;
        try {
            // The file name joins the cache name and the package name, so caches with different
            // names keep separate files; if building the path throws, the error is reported and
            // file stays unset.
            file = new File(FileUtil.getLogDir(), this.name + "_" + HeaderConfig.getPackageName());
        } catch (Throwable e) {
            Logger.reportError(e);
        }
        // Loads saved entries before any add can happen, so earlier timestamps survive a restart.
        restore();
    }

    public void start() {
        // Only the first start queues a save 60 seconds out; a repeated start just sets the flag
        // again.
        if (!started) {
            if (scheduler != null) {
                scheduler.remove(saveTask);
                scheduler.submitDelayed(saveTask, 60 * 1000);
            }
            Logger.verbose(name, "start");
        }
        started = true;
    }

    public void stop() {
        if (scheduler != null) {
            scheduler.remove(saveTask);
        }
        // saveTask runs while started is still true, so pending changes are flushed; the run it
        // queues finds started false and does nothing unless start comes first.
        saveTask.run();
        started = false;
        Logger.verbose(name, "stop");
    }

    public synchronized void add(T obj) {
        updateEstimate(obj, AppHub.getClock().elapsedMillis());
    }

    public synchronized void addAll(List<T> items) {
        long now = AppHub.getClock().elapsedMillis();
        if (items == null) {
            return;
        }

        for (T item : items) {
            updateEstimate(item, now);
        }

        // The batch marks the cache dirty when the map holds at least as many keys as the batch
        // has items.
        if (estimates.size() >= items.size()) {
            dirty = true;
        }

        int size = estimates.size();
        // The map is rebuilt from this batch alone when it has grown past twice the cap, or when
        // the cap is zero or negative; with cap 100, 201 keys reset and 200 do not. The items were
        // already stamped by updateEstimate, so the rebuilt entries take their current levels and
        // timestamps.
        if (size > getMaxSize() * 2 || getMaxSize() <= 0) {
            estimates.clear();
            for (T item : items) {
                estimates.put(keyOf(item), new Estimate(getLevel(item), getTimestamp(item), now));
            }

            if (getMaxSize() > 0) {
                Logger.debug(name, "estimator reset:" + size);
            }
        }
    }

    /**
     * Writes a timestamp into the object: either the given time, or the stored timestamp when an
     * unchanged reading is restored.
     */
    abstract void setEstimate(T t, long c);

    /**
     * Tests the object against the level stored for its key; true makes the entry get restamped.
     */
    abstract boolean isChanged(T t, int c);

    public abstract String keyOf(T t);

    abstract int getLevel(T t);

    abstract long getTimestamp(T t);

    abstract long getExpireMillis();

    abstract int getMaxSize();

    private void updateEstimate(T obj, long now) {
        // An object with a negative timestamp is ignored and leaves no entry.
        if (obj == null || getTimestamp(obj) < 0) {
            return;
        }

        String key = keyOf(obj);
        Estimate estimate = estimates.get(key);
        if (estimate == null) {
            // For a new key the object is stamped first and the stamped value is stored, so later
            // unchanged readings get that same value back.
            setEstimate(obj, now);
            estimates.put(key, new Estimate(getLevel(obj), getTimestamp(obj), now));
            dirty = true;
        } else {
            // Every sighting refreshes updateTime, which TTL expiry and size trimming both rely
            // on.
            estimate.updateTime = now;
            if (isChanged(obj, estimate.level)) {
                setEstimate(obj, now);
                estimate.level = getLevel(obj);
                estimate.value = getTimestamp(obj);
                dirty = true;
            } else {
                // When the level is unchanged, the stored timestamp goes back onto the object.
                // Example: stamped 1,000 at first sight and seen again at 5,000 with the same
                // level, the object still carries 1,000.
                setEstimate(obj, estimate.value);
            }
        }
    }

    /**
     * Each line decodes to key,level,value with an optional updateTime. Lines with fewer than
     * three fields are skipped, and a line that fails to parse is logged and skipped without
     * stopping the rest.
     */
    private void restore() {
        StringBuilder sb = new StringBuilder("restore from：\n");
        for (String line : FileUtil.readLines(file)) {
            try {
                line = LineCodec.decode(line);
                if (line != null) {
                    sb.append(line);
                    sb.append("\n");
                    String[] arr = line.split(",");
                    if (arr.length < 3) {
                        continue;
                    }
                    // the update time column may be absent
                    long updateMillis = arr.length >= 4 ? Long.parseLong(arr[3]) : AppHub.getClock().elapsedMillis();
                    estimates.put(arr[0], new Estimate(Integer.parseInt(arr[1]), Long.parseLong(arr[2]), updateMillis));
                }
            } catch (Exception e) {
                Logger.debugThrowable(name, e);
            }
        }
        Logger.verbose(name, sb.toString());
    }

    private synchronized void flush() {
        try {
            // TTL & size limit
            if (getMaxSize() > 0) {
                int size = estimates.size();

                // delete expire
                if (getExpireMillis() > 0) {
                    long now = AppHub.getClock().elapsedMillis();
                    Iterator<Map.Entry<String, Estimate>> it = estimates.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, Estimate> next = it.next();
                        // An entry is dropped when it has gone unseen longer than the TTL.
                        // Example: TTL 60,000, updateTime 100,000 and now 170,000 give 70,000,
                        // which exceeds the TTL, so it is removed.
                        if (now - estimates.get(next.getKey()).updateTime > getExpireMillis()) {
                            it.remove();
                        }
                    }
                }

                // delete exceeds
                int sizeAfterExpire = estimates.size();
                if (sizeAfterExpire > getMaxSize()) {
                    try {
                        List<String> keys = new ArrayList<String>(estimates.keySet());
                        // Sorts keys with the newest updateTime first, so removing from index
                        // getMaxSize onward keeps the most recently seen entries; with cap 100 and
                        // 130 left, the 30 oldest go.
                        Collections.sort(keys, new Comparator<String>() {
                            @Override
                            public int compare(String o1, String o2) {
                                return compareKeys(o1, o2);
                            }

                            private int compareKeys(String s1, String s2) {
                                return Long.compare(estimates.get(s2).updateTime, estimates.get(s1).updateTime);
                            }
                        });

                        for (int j = getMaxSize(); j < keys.size(); j++) {
                            estimates.remove(keys.get(j));
                        }
                        Logger.verbose(name, "del estimator surpass num:" + (sizeAfterExpire - estimates.size()));
                    } catch (Exception e) {
                        Logger.debugThrowable(name, e);
                    }
                }
            }

            // Writes one encoded line per entry in the field order restore reads; an empty map
            // writes nothing and leaves the file as it was.
            StringBuilder sb = new StringBuilder();
            Iterator<Map.Entry<String, Estimate>> it = estimates.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Estimate> next = it.next();
                sb.append(LineCodec.encode(next.getKey() + ","
                        + next.getValue().level + ","
                        + next.getValue().value + ","
                        + next.getValue().updateTime)).append("\n");
            }

            String lines = sb.toString();
            if (!LocationFormatter.isEmpty(lines)) {
                FileUtil.writeFile(lines, file, false);
            }
        } catch (Exception e) {
            Logger.debugThrowable(name, e);
        }
    }


    private Runnable saveTask = new Runnable() {
        @Override
        public void run() {
            // The task reschedules itself only while started, so after stop the chain ends at its
            // next run.
            if (started) {
                if (dirty) {
                    flush();
                    dirty = false;
                }

                // next
                if (scheduler != null) {
                    scheduler.submitDelayed(saveTask, 60 * 1000);
                }
            }
        }
    };

    /**
     * value is the timestamp last handed to objects with this key and level is the level it
     * belongs to; updateTime is the wall-clock time of the last sighting.
     */
    class Estimate {
        int level;
        long value;
        long updateTime;

        public Estimate(int level, long value, long updateTime) {
            this.level = level;
            this.value = value;
            this.updateTime = updateTime;
        }
    }
}
