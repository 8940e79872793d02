/*
 * Wraps Android SQLite as a Database. open() must run first: it fetches the writable connection
 * the other methods use, and until it succeeds each operation guarded by isDatabaseReady skips its
 * work and returns -1, null or nothing. Errors from SQL operations go through handleError, which
 * logs a full-disk error once, turns a missing-table error into TableNotFoundException, and logs
 * the rest. The nested DbOpenHelper gives its owner the connection before calling the schema
 * listener on create, upgrade or downgrade. insertAll binds @ColumnInfo-annotated fields by
 * reflection into one prepared insert, inside a single transaction.
 */
package com.amap.location.device.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.amap.location.device.AppContext;
import com.amap.location.support.database.Database;
import com.amap.location.support.database.DatabaseListener;
import com.amap.location.support.database.RecordCursor;
import com.amap.location.support.database.ContentValues2;
import com.amap.location.support.database.TableNotFoundException;
import com.amap.location.support.database.annotation.ColumnInfo;
import com.amap.location.support.log.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class LocationDbHelper implements Database {
    private DbOpenHelper openHelper;
    /**
     * Set by open(), or during that same open by DbOpenHelper's create, upgrade and downgrade
     * hooks; it stays null if opening failed.
     */
    private SQLiteDatabase database;
    /**
     * Ensures a disk-full error is logged once per helper; later disk-full errors are dropped
     * without a log.
     */
    private volatile boolean fullErrorReported = false;

    public LocationDbHelper(String name, int version) {
        openHelper = new DbOpenHelper(this, name, version);
    }

    @Override
    public void open(DatabaseListener callback) {
        try {
            // The listener must be set before getWritableDatabase, because that call may run
            // onCreate, onUpgrade or onDowngrade right away. Without a listener those hooks fail,
            // log, and skip the schema work.
            openHelper.setSchemaCallback(callback);
            database = openHelper.getWritableDatabase();
        } catch (Exception e) {
            // A failure is only logged and database keeps its previous value, so every guarded
            // call afterwards finds it not ready.
            Logger.verboseWithThrowable("LocationDbHelper", "数据库打开失败", e);
        }
    }

    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public void beginTransaction() {
        try {
            // Like the other guarded calls, this is skipped when the database is null or closed.
            if (isDatabaseReady()) {
                database.beginTransaction();
            }
        } catch (Exception e) {
            Logger.verboseThrowable("LocationDbHelper", e);
        }
    }

    @Override
    public void setTransactionSuccessful() {
        try {
            if (isDatabaseReady()) {
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Logger.verboseThrowable("LocationDbHelper", e);
        }
    }

    @Override
    public void endTransaction() {
        try {
            if (isDatabaseReady()) {
                database.endTransaction();
            }
        } catch (Exception e) {
            Logger.verboseThrowable("LocationDbHelper", e);
        }
    }

    @Override
    public void execSql(String sql) {
        try {
            if (isDatabaseReady()) {
                database.execSQL(sql);
            }
        } catch (Exception e) {
            // A missing table is reported with a null name, and the resulting
            // TableNotFoundException is swallowed; every error ends up only in the log.
            try {
                handleError(e, null);
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void dropTable(String tableName) {
        try {
            if (isDatabaseReady()) {
                // IF EXISTS makes dropping an absent table succeed quietly; the name is
                // concatenated into the SQL, not bound.
                database.execSQL("DROP TABLE IF EXISTS " + tableName);
            }
        } catch (Exception e) {
            try {
                handleError(e, tableName);
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public long insert(String tableName, ContentValues2 cv) throws TableNotFoundException {
        try {
            if (isDatabaseReady()) {
                // Returns the new row id. -1 means not ready or a logged error, while a missing
                // table throws TableNotFoundException instead.
                return database.insert(tableName, null, toContentValues(cv));
            }
        } catch (Exception e) {
            handleError(e, tableName);
        }
        return -1L;
    }

    @Override
    public long insertWithConflict(String tableName, String columnName, ContentValues2 cv, int conflictAlgorithm) throws TableNotFoundException {
        try {
            if (isDatabaseReady()) {
                // columnName is SQLite's null-column hack and conflictAlgorithm is one of
                // SQLiteDatabase's CONFLICT_ constants.
                return database.insertWithOnConflict(tableName, columnName, toContentValues(cv), conflictAlgorithm);
            }
        } catch (Exception e) {
            handleError(e, tableName);
        }
        return -1L;
    }

    @Override
    public <T> void insertAll(String tableName, List<T> dataList) throws TableNotFoundException {
        // A null or empty list does nothing. The column layout is taken from the first element's
        // class, so every element is expected to carry the same annotated fields.
        if (dataList != null) {
            if (dataList.size() == 0) {
                return;
            }
            try {
                TreeMap<Integer, String> map = getColumnMap(dataList.get(0).getClass());
                String sql = buildInsertSql(tableName, map);
                // This path does not check isDatabaseReady. With a null database, the
                // NullPointerException is logged through handleError and endTransaction is
                // skipped.
                database.beginTransaction();
                // One compiled statement serves every row; bindAndInsert rebinds the annotated
                // fields for each object before executing.
                SQLiteStatement statement = database.compileStatement(sql);
                for (Object o : dataList) {
                    // bindAndInsert catches its own errors, so a failing object is skipped while
                    // the remaining rows still commit.
                    bindAndInsert(statement, o);
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                handleError(e, tableName);
            } finally {
                if (database != null) {
                    try {
                        // Commits if setTransactionSuccessful was reached; otherwise it rolls back
                        // every row inserted so far.
                        database.endTransaction();
                    } catch (Exception e2) {
                        Logger.verboseThrowable("LocationDbHelper", e2);
                    }
                }
            }

        }
    }

    @Override
    public int update(String table, ContentValues2 cv, String whereClause, String[] whereArgs) throws TableNotFoundException {
        try {
            if (isDatabaseReady()) {
                // Returns the number of rows changed, or -1 when not ready or after a logged
                // error.
                return database.update(table, toContentValues(cv), whereClause, whereArgs);
            }
        } catch (Exception e) {
            handleError(e, table);
        }
        return -1;
    }

    @Override
    public int delete(String tableName, String whereClause, String[] whereArgs) {
        try {
            if (isDatabaseReady()) {
                return database.delete(tableName, whereClause, whereArgs);
            }
        } catch (Exception e) {
            // Unlike insert and update, delete swallows TableNotFoundException and reports it only
            // as -1.
            try {
                handleError(e, tableName);
            } catch (Exception ignore) {
            }
        }
        return -1;
    }

    @Override
    public RecordCursor query(String tableName, String[] columns, String whereClause, String[] whereArgs, String orderBy, String limit) throws TableNotFoundException {
        try {
            if (isDatabaseReady()) {
                Cursor cursor = database.query(tableName, columns, whereClause, whereArgs, null, null, orderBy, limit);
                // The caller owns the returned CursorProxy and must close it; null means not ready
                // or a logged error.
                return new CursorProxy(cursor);
            }
        } catch (Exception e) {
            handleError(e, tableName);
        }
        return null;
    }

    @Override
    public RecordCursor rawQuery(String tableName, String sql, String[] selectionArgs) throws TableNotFoundException {
        try {
            if (isDatabaseReady()) {
                // tableName is used only to name the table in a TableNotFoundException; the SQL
                // itself may touch any table.
                Cursor cursor = database.rawQuery(sql, selectionArgs);
                return new CursorProxy(cursor);
            }
        } catch (Exception e) {
            handleError(e, tableName);
        }
        return null;
    }

    @Override
    public void runSql(String sql) {
        try {
            if (isDatabaseReady()) {
                database.execSQL(sql);
            }
        } catch (Exception e) {
            try {
                // Behaves like execSql: every error, including a missing table, is logged and
                // swallowed.
                handleError(e, null);
            } catch (TableNotFoundException ignore) {
            }
        }
    }

    @Override
    public long count(String table) throws TableNotFoundException {
        Cursor cursor = null;
        try {
            if (isDatabaseReady()) {
                // count(*) yields one row with one column, for example 3 for a table of three
                // rows. The finally block closes the cursor even after the return.
                cursor = database.rawQuery("select count(*) from " + table, null);
                cursor.moveToFirst();
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            handleError(e, table);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    private <T> void bindAndInsert(SQLiteStatement statement, T bean) {
        if (bean == null) {
            return;
        }
        try {
            // Each declared field carrying @ColumnInfo is bound at its index, which is the 1-based
            // SQLite parameter position; other fields are ignored. setAccessible lets private
            // fields be read.
            Class cls = bean.getClass();
            Field[] fields = cls.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                ColumnInfo info = field.getAnnotation(ColumnInfo.class);
                if (info == null) {
                    continue;
                }
                // bind position of the column in the insert statement
                int index = info.index();
                Object o = field.get(bean);
                // The branch is chosen by the field's declared simple name, so boxed and primitive
                // forms share a case.
                String type = field.getType().getSimpleName();

                switch (type) {
                    case "String":
                        statement.bindString(index, (String) o);
                        break;

                    case "Integer":
                    case "int":
                    case "Long":
                    case "long":
                    case "Short":
                    case "short":
                    case "Byte":
                    case "byte":
                        // Integral values pass through their text: a Short 7 becomes "7" and then
                        // 7L. A null boxed value throws here and skips the object.
                        statement.bindLong(index, Long.parseLong(o.toString()));
                        break;

                    case "Float":
                    case "float":
                    case "Double":
                    case "double":
                        // Floating values go the same way; for example, 1.5f becomes "1.5" and
                        // then 1.5.
                        statement.bindDouble(index, Double.parseDouble(o.toString()));
                        break;

                    case "Boolean":
                    case "boolean":
                        // Booleans are stored as 1 or 0.
                        statement.bindLong(index, ((boolean) o) ? 1 : 0);
                        break;

                    case "Byte[]":
                    case "byte[]":
                        statement.bindBlob(index, (byte[]) o);
                        break;

                    default:
                        // Fields of any other type get no binding from this method.
                        break;
                }
            }
            // One executeInsert per object. An exception anywhere above skips only this object and
            // leaves the surrounding transaction running.
            statement.executeInsert();
        } catch (Exception e) {
            Logger.verboseThrowable("LocationDbHelper", e);
        }
    }

    private TreeMap<Integer, String> getColumnMap(Class cls) {
        // Keyed by @ColumnInfo index, so values() yields column names in ascending index order,
        // and a repeated index keeps the last field's name. Example: lng at 2 and lat at 1 give
        // {1=lat, 2=lng}.
        TreeMap<Integer, String> map = new TreeMap<>();
        boolean bFind = false;
        try {
            Field[] fields = cls.getDeclaredFields();
            for (Field field : fields) {
                ColumnInfo info = field.getAnnotation(ColumnInfo.class);
                if (info != null) {
                    bFind = true;
                    map.put(info.index(), info.name());
                }
            }

            if (!bFind) Logger.debug("LocationDbHelper", "批量插入数据需要使用Column注解");
        } catch (Exception e) {
            Logger.verboseThrowable("LocationDbHelper", e);
        }
        return map;
    }

    private String buildInsertSql(String tableName, TreeMap<Integer, String> map) {
        StringBuffer buffer = new StringBuffer();
        try {
            StringBuffer names = new StringBuffer("");
            buffer.append("insert into ");
            buffer.append(tableName);
            buffer.append("(");

            for (String name : map.values()) {
                buffer.append(name);
                buffer.append(",");
                names.append("?,");
            }
            // Removes the trailing commas. With an empty map the second removal throws and is
            // logged, and the partial text "insert into t" is returned, which then fails to
            // compile.
            buffer.deleteCharAt(buffer.length() - 1);
            names.deleteCharAt(names.length() - 1);
            buffer.append(") values (");
            buffer.append(names);
            buffer.append(")");
        } catch (Exception e) {
            Logger.verboseThrowable("LocationDbHelper", e);
        }
        return buffer.toString();
    }

    private ContentValues toContentValues(ContentValues2 cv) {
        ContentValues values = null;
        try {
            // wrap the map directly through the hidden HashMap constructor
            Constructor<ContentValues> constructor = ContentValues.class.getDeclaredConstructor(new Class[]{HashMap.class});
            constructor.setAccessible(true);
            values = constructor.newInstance(new Object[]{cv.values});
        } catch (Exception e) {
            // If reflection fails, entries are copied one by one according to their runtime type.
            // Null values and types not listed are left out, so those columns are not written.
            Logger.verboseThrowable("LocationDbHelper", e);
            try {
                values = new ContentValues();
                for (String key : cv.values.keySet()) {
                    if (cv.values.get(key) == null) continue;
                    String type = cv.values.get(key).getClass().getSimpleName();
                    switch (type) {
                        case "String":
                            values.put(key, (String) cv.values.get(key));
                            break;

                        case "Integer":
                            values.put(key, (Integer) cv.values.get(key));
                            break;

                        case "Long":
                            values.put(key, (Long) cv.values.get(key));
                            break;

                        case "Float":
                            values.put(key, (Float) cv.values.get(key));
                            break;

                        case "Double":
                            values.put(key, (Double) cv.values.get(key));
                            break;

                        case "Boolean":
                            values.put(key, (Boolean) cv.values.get(key));
                            break;

                        case "Byte":
                            values.put(key, (Byte) cv.values.get(key));
                            break;

                        case "Short":
                            values.put(key, (Short) cv.values.get(key));
                            break;

                        case "byte[]":
                            values.put(key, (byte[]) cv.values.get(key));
                            break;

                        default:
                            break;
                    }
                }
            } catch (Exception e2) {
                Logger.debug("LocationDbHelper", Logger.stackTraceOf(e2));
            }
        }
        // null only when both paths fail, for example when cv itself is null.
        return values;
    }

    private boolean isDatabaseReady() {
        try {
            if (database == null) {
                // The stack trace of a fresh exception records which caller found the database
                // unavailable.
                Logger.debug("LocationDbHelper", Logger.stackTraceOf(new Exception("database is null")));
                return false;
            } else if (!database.isOpen()) {
                Logger.debug("LocationDbHelper", Logger.stackTraceOf(new Exception("database not open")));
                return false;
            }

            return true;
        } catch (Exception ignore) {
            return false;
        }
    }

    private void handleError(Exception e, String tableName) throws TableNotFoundException {
        // Disk-full errors are logged the first time only and are never rethrown.
        if (e instanceof SQLiteFullException) {
            if (!fullErrorReported) {
                fullErrorReported = true;
                Logger.verboseThrowable("LocationDbHelper", e);
            }
        } else if (e instanceof SQLiteException && e.getMessage().contains("no such table")) {
            Logger.verboseThrowable("LocationDbHelper", e);
            throw new TableNotFoundException(tableName);
        } else {
            Logger.verboseThrowable("LocationDbHelper", e);
        }
    }

    public static class DbOpenHelper extends SQLiteOpenHelper {
        public LocationDbHelper owner;
        private DatabaseListener schemaCallback;

        public DbOpenHelper(LocationDbHelper owner, String name, int version) {
            // SQLiteOpenHelper uses the AppContext context to locate the database file, so
            // AppContext.setContext must run before the database is opened. No cursor factory is
            // given, so the default one is used.
            super(AppContext.getContext(), name, null, version);
            this.owner = owner;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // The owner is pointed at db first, so SQL the listener runs through the owner
                // uses this connection while SQLiteOpenHelper's open transaction is in progress.
                owner.setDatabase(db);
                // Exceptions are logged and swallowed, so SQLiteOpenHelper still commits and
                // records the new version even if the listener failed.
                this.schemaCallback.onChanged();
            } catch (Exception e) {
                Logger.debug("LocationDbHelper", Logger.stackTraceOf(e));
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                owner.setDatabase(db);
                // An upgrade passes the old and new versions to the listener's onRowInserted.
                this.schemaCallback.onRowInserted(oldVersion, newVersion);
            } catch (Exception e) {
                Logger.debug("LocationDbHelper", Logger.stackTraceOf(e));
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                owner.setDatabase(db);
                // Overriding onDowngrade replaces SQLiteOpenHelper's default, which throws on a
                // version decrease; the listener's onRowDeleted receives both versions instead.
                this.schemaCallback.onRowDeleted(oldVersion, newVersion);
            } catch (Exception e) {
                Logger.debug("LocationDbHelper", Logger.stackTraceOf(e));
            }
        }

        public void setSchemaCallback(DatabaseListener callback) {
            schemaCallback = callback;
        }
    }
}
