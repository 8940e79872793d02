/*
 * Declares start and isReady; implementations decide what each does.
 */
package com.amap.location.support.task;

public interface Startable {
    public void start();

    public boolean isReady();
}
