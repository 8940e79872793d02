/*
 * Returns a Database for a name and a schema version.
 */
package com.amap.location.support.database;

public interface DatabaseProvider {

    Database open(String codeName, int version);
}
