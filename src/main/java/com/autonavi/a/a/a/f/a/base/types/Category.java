/*
 * Mutable holder of one name; toString returns that name, so it yields null until setName runs.
 */
package com.autonavi.a.a.a.f.a.base.types;

/**
 * The semantic category of a location result.
 */
public class Category {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
