/*
 * Holds a kind and value and renders them as "v1#kind#value", optionally suppressing repeats of
 * the same kind within 10 seconds of the clock's tick time.
 */
package com.amap.location.support.task2;

import com.amap.location.support.AppHub;

public class Token {

    private int kind;
    private String value = "";
    private long lastTime;
    private int lastKind;

    public void set(int kind, String value) {
        this.kind = kind;
        this.value = value;
    }

    public String encode(boolean cacheTime) {
        if (kind == 0) {
            return "";
        }
        if (cacheTime) {
            long time = AppHub.getClock().getTickMillis();
            // Example: kind 3 emitted at tick 1000 records lastTime 1000; kind 3 again at 9000
            // returns "", but at 11000, or with another kind, it emits.
            if (lastKind == kind && time - lastTime < 10000) {
                return "";
            }
            lastTime = time;
            lastKind = kind;
        }
        return new StringBuffer().append("v1").append("#").append(kind).append("#").append(value).toString();
    }

    public int getKind() {
        return kind;
    }

    public void clear() {
        kind = 0;
        value = "";
    }

    /**
     * Copies only kind and value, so the copy starts with no repeat-suppression history; clone
     * returns this copy.
     */
    public Token copy() {
        Token token = new Token();
        token.kind = kind;
        token.value = value;
        return token;
    }

    @Override
    public Object clone() {
        return copy();
    }

}
