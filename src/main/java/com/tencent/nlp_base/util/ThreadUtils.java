/*
 * Finds a live thread by exact name, searching the current thread group and its subgroups, then
 * each ancestor group in turn, and returns null when none matches.
 */
package com.tencent.nlp_base.util;

public final class ThreadUtils {
    public static Thread findThreadByName(String threadName) {
        ThreadGroup group = Thread.currentThread().getThreadGroup();

        while (group != null) {
            int numThreads = group.activeCount();
            // activeCount is only an estimate and enumerate drops threads that do not fit, so the
            // array gets 20% headroom; for example, 10 threads give room for 12.
            int newSize = (int) (numThreads * 1.2);
            Thread[] threads = new Thread[newSize];
            int actualSize = group.enumerate(threads, true);
            // Enumerate each thread in `group`
            for (int i = 0; i < actualSize; i++) {
                // Get thread
                Thread currentThread = threads[i];
                String currentName = currentThread.getName();
                if (threadName.equals(currentName)) {
                    return currentThread;
                }
            }
            // Get the next group
            group = group.getParent();
        }
        return null;
    }

}
