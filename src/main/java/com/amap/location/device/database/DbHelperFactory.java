/*
 * Opens databases by name, keeping one LocationDbHelper per name in a static map. Later calls for
 * the same name return that helper and ignore the version argument.
 */
package com.amap.location.device.database;

import com.amap.location.support.database.Database;
import com.amap.location.support.database.DatabaseProvider;

import java.util.HashMap;
import java.util.Map;

public class DbHelperFactory implements DatabaseProvider {
    private static Map<String, Database> helperCache = new HashMap<>();

    @Override
    public Database open(String name, int version) {
        if (helperCache.containsKey(name)) {
            return helperCache.get(name);
        }
        LocationDbHelper dbHelper = new LocationDbHelper(name, version);
        helperCache.put(name, dbHelper);
        return dbHelper;
    }
}
