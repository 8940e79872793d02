/*
 * A map from column name to value for inserts and updates; equality and hash come from the map's
 * contents.
 */
package com.amap.location.support.database;

import java.util.HashMap;

public final class ContentValues2 {

    public HashMap<String, Object> values = new HashMap<>(8);

    /**
     * Array values compare by reference under HashMap equals, so two instances holding equal but
     * distinct byte arrays are not equal.
     */
    public boolean equals(Object object) {
        if (!(object instanceof ContentValues2)) {
            return false;
        }
        ContentValues2 other = (ContentValues2) object;
        return values.equals(other.values);
    }

    public int hashCode() {
        return values.hashCode();
    }

    /**
     * A null value is stored as a mapping to null rather than being removed.
     */
    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putByte(String key, Byte value) {
        values.put(key, value);
    }

    public void putShort(String key, Short value) {
        values.put(key, value);
    }

    public void putInteger(String key, Integer value) {
        values.put(key, value);
    }

    public void putLong(String key, Long value) {
        values.put(key, value);
    }

    public void putBytes(String key, byte[] value) {
        values.put(key, value);
    }

    public void clear() {
        values.clear();
    }
}
