/*
 * Keeps a short history of Sample fixes in two time-ordered lists: add appends to pending and
 * advances the window clock now to the newest time, and each iterator call first runs compact.
 * compact drops fixes older than now by more than 240. It then moves pending fixes that are over
 * 60 old, or beyond the newest three, into committed, keeping the best-quality fix per time/60
 * bucket, and trims committed to three. Iteration then yields committed fixes oldest first,
 * followed by pending ones.
 */
package com.autonavi.cell.context;

import java.util.Iterator;
import java.util.LinkedList;

public class SampleWindow implements Iterable<Sample> {
    /**
     * With asc true it drains committed front to back and then pending; with asc false it drains
     * pending from its newest end, then committed from its newest end. nextSample returns null
     * once both are exhausted.
     */
    public static class SampleIterator implements Iterator {
        @Override
        public boolean hasNext() {
            return this.recent.hasNext() || this.older.hasNext();
        }

        @Override
        public Object next() {
            return nextSample();
        }

        public SampleIterator(SampleWindow owner, boolean asc) {
            this.owner = owner;
            if (asc) {
                this.recent = this.owner.committed.iterator();
                this.older = this.owner.pending.iterator();
            }
            else {
                this.older = this.owner.committed.descendingIterator();
                this.recent = this.owner.pending.descendingIterator();
            }
        }

        public Sample nextSample() {
            if (this.recent.hasNext()) {
                return this.recent.next();
            }
            else if (this.older.hasNext()) {
                return this.older.next();
            }

            return null;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        private SampleWindow owner;
        private Iterator<Sample> recent;
        private Iterator<Sample> older;
    }

    /**
     * Does nothing while the window is empty (now is then negative).
     */
    private void compact() {
        if (now < 0)
            return;

        // Only the head is tested, so ageing relies on samples having been added in time order.
        while (!committed.isEmpty() && now - committed.getFirst().getTime() > MAX_AGE_SECONDS) {
            committed.removeFirst();
        }

        while (!pending.isEmpty() && now - pending.getFirst().getTime() > MAX_AGE_SECONDS) {
            pending.removeFirst();
        }

        // move old or overflowing pending samples into a cluster, keeping the best one per minute

        LinkedList<Sample> cluster = new LinkedList<Sample>();

        while (!pending.isEmpty()) {
            if (now - pending.getFirst().getTime() > 60 || pending.size() > MAX_PENDING) {
                Sample sample = pending.removeFirst();

                // Example with now 200 and pending fixes at times 0 (quality 0.5), 30 (0.7) and 70
                // (0.4): 0 enters the cluster, 30 shares bucket 0 with higher quality and replaces
                // it, and 70 opens bucket 1, leaving 30 and 70. A same-bucket fix with lower or
                // equal quality is dropped.
                if (!cluster.isEmpty() && cluster.getLast().getTime() / 60 == sample.getTime() / 60 && cluster.getLast().getQuality() < sample.getQuality()) {
                    cluster.removeLast();
                }

                if (cluster.isEmpty() || cluster.getLast().getTime() / 60 != sample.getTime() / 60) {
                    cluster.add(sample);
                }
            }
            else {
                break;
            }
        }

        // check boundary
        if (!committed.isEmpty() && !cluster.isEmpty() && cluster.getFirst().getTime() / 60 == committed.getLast().getTime() / 60) {
            // The cluster's first fix shares a bucket with committed's newest, so only the
            // higher-quality one of the two stays and cur is dropped otherwise.
            Sample cur = cluster.removeFirst();

            if (committed.getLast().getQuality() < cur.getQuality()) {
                committed.removeLast();
                committed.add(cur);
            }
        }

        // move all into committed
        committed.addAll(cluster);

        // remove older items
        while (committed.size() > MAX_COMMITTED) {
            committed.removeFirst();
        }
    }

    public SampleWindow() {
        now = -1;
        committed = new LinkedList<Sample>();
        pending = new LinkedList<Sample>();
    }

    public void add(Sample sample) {
        pending.add(sample);
        // The newest sample's time is the window's clock for ageing.
        now = Math.max(now, sample.getTime());
    }

    @Override
    public Iterator<Sample> iterator() {
        compact();
        return new SampleIterator(this, true);
    }

    private static int MAX_COMMITTED = 3;
    private static int MAX_PENDING = 3;
    private static int MAX_AGE_SECONDS = 60 * 4;
    private int now;
    private LinkedList<Sample> committed;
    private LinkedList<Sample> pending;
}
