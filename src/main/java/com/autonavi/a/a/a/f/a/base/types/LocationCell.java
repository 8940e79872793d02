/*
 * Mutable holder of one string, which toString returns as is, so it gives null before setValue is
 * called.
 */
package com.autonavi.a.a.a.f.a.base.types;

/**
 * One item of a location result's detail list.
 */
public class LocationCell {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
