/*
 * Interface only, with no implementation shown: it offers access to the current job, flag and
 * value bookkeeping keyed by int, acquire calls with optional data and timeout, and Runnable
 * submission with optional delay. What each boolean result means is left to implementations.
 */
package com.amap.location.support.task;

public interface TaskExecutor {
    public Job getCurrentJob();

    public void attach(Object data);

    public boolean hasFlag(int key);

    public boolean tryAcquire(int begin, int size, int flag);

    public boolean tryAcquireWith(int begin, int size, int flag, Object data);

    public boolean tryAcquireWithTimeout(int begin, int size, int flag, Object data, long timeout);

    public boolean scheduleAt(int key, long timeout);

    public boolean putValue(int key, Object value);

    public boolean submit(Runnable run);

    public boolean submitDelayed(Runnable run, long delay);

    public Object getResult();

    public void remove(Runnable run);

    public boolean isDone(int key);

    public void setState(int state);
}
