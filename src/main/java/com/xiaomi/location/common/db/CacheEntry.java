/*
 * Mutable holder for one offline-cache row. The id and key are fixed at construction, while data,
 * date, type and reference count can be changed in place on the same object.
 */
package com.xiaomi.location.common.db;

import java.util.Date;

/**
 * One row of "locationoffline": offline location data stored under a key, with the day it was
 * saved, its type and how many times it has been referenced.
 */
public class CacheEntry {
    /**
     * A boxed Long, so the id may be null.
     */
    private Long id;
    private String key;
    private byte[] data;
    private Date date;
    private Integer type;
    /**
     * A boxed Integer, so the getter gives null when the entry was built with null, while the
     * setter only takes a primitive.
     */
    private Integer refCount;

    public CacheEntry(Long id, String key, byte[] data, Date date, Integer type, Integer refCount) {
        this.id = id;
        this.key = key;
        this.data = data;
        this.date = date;
        this.type = type;
        this.refCount = refCount;
    }

    public Long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getRefCount() {
        return refCount;
    }

    public void setRefCount(int refCount) {
        this.refCount = refCount;
    }
}
