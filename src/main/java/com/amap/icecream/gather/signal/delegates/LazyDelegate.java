package com.amap.icecream.gather.signal.delegates;

abstract public class LazyDelegate<T> {


    private final Object lock = new Object();


    private volatile T value;

    // Double-checked locking: the instance is created once, on first use.
    public T get() {
        if (value != null) {
            return value;
        }
        synchronized (lock) {
            // Re-checked under the lock so a waiting thread reuses the first instance; a null
            // result stays uncached.
            if (value == null) {
                value = createInstance();
            }
        }
        return value;
    }


    public abstract T createInstance();
}
