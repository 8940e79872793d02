/*
 * Single-method callback receiving an event code, two ints and an object.
 */
package com.amap.location.support.task;

public interface EventCallback {
    void onEvent(int what, int arg1, int arg2, Object object);
}
