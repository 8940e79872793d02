/*
 * Tracks up to three recently seen cell ids in a timestamp-ordered PriorityQueue whose head is the
 * oldest entry.
 */
package com.autonavi.cell.context;

import java.util.PriorityQueue;
import java.util.Queue;

public class CellHistory {
    private static int MAX_SIZE = 3;
    private static int WINDOW_SECONDS = 120;

    public CellHistory() {
        entries = new PriorityQueue<TimedCell>(MAX_SIZE);
    }

    public void evictExpired(int now) {
        while (!entries.isEmpty() && entries.peek() != null && now - entries.peek().timestamp > WINDOW_SECONDS) {
            entries.poll();
        }
    }

    /**
     * Example: with entries at 100 and 150, adding at 250 evicts 100 (150 apart, over 120) and
     * keeps 150; a repeated cell id replaces its earlier entry.
     */
    public void add(int cellId, int timestamp) {
        evictExpired(timestamp);

        TimedCell cell = new TimedCell(cellId, timestamp);
        // distinct list
        entries.remove(cell);
        entries.add(cell);

        // clamp size
        while (entries.size() > MAX_SIZE) {
            entries.poll();
        }
    }

    public int size() {
        return entries.size();
    }

    public Queue<TimedCell> entries;
}
