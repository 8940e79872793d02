/*
 * Caches one object per provider, built by the subclass's create on first get; the volatile field
 * and the lock mean a non-null result is built once even when first calls race.
 */
package com.amap.location.signal.provider;

public abstract class LazyProvider<T> {
    
    private volatile T instance = null;
    private final Object lock = new Object();

    public abstract T create();

    // double-checked lazy creation of the delegate
    public T get() {
        if (this.instance == null) {
            synchronized (this.lock) {
                if (this.instance == null) {
                    this.instance = this.create();
                }
            }
        }
        return this.instance;
    }
}
