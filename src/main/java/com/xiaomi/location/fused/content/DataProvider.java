/*
 * Serves two tables through a content provider, one reached by the alert URI and one by the
 * suggest URI, with rows keyed by a package name in the PKGNAME column. onCreate opens one
 * writable database, and every later call shares it. Reads go straight to the matching DAO.
 * Inserts and updates first call hasDuplicate, which reuses query to scan the table for the same
 * package name. Each write or delete that reaches its DAO without throwing notifies observers of
 * the URI it acted on.
 */
package com.xiaomi.location.fused.content;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.xiaomi.location.common.db.LocationDbHelper;
import com.xiaomi.location.common.log.Logger;

public class DataProvider extends ContentProvider {
    /**
     * Set once in onCreate. query and insert return null when it is null, but delete and update
     * call getContext directly.
     */
    private Context context;
    private LocationDbHelper manager;
    /**
     * Kept for the provider's lifetime and passed to every DAO call, so all operations share this
     * connection.
     */
    private SQLiteDatabase database;
    /**
     * Used by getType, delete, update and hasDuplicate. query and insert compare with equals
     * instead, so they accept only the two collection URIs, never one with an id appended.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Multi codes match a whole table; single codes match a table URI with one numeric segment
     * appended, such as lalertdata/7.
     */
    private static final int ALERT_MULTI_CODE = 1;
    private static final int ALERT_SIN_CODE = 2;
    private static final int SUGGEST_MULTI_CODE = 3;
    private static final int SUGGEST_SIN_CODE = 4;

    static {
        uriMatcher.addURI(DataUris.AUTHORITY, "lalertdata", ALERT_MULTI_CODE);
        uriMatcher.addURI(DataUris.AUTHORITY, "lalertdata/#", ALERT_SIN_CODE);
        uriMatcher.addURI(DataUris.AUTHORITY, "lsuggestdata", SUGGEST_MULTI_CODE);
        uriMatcher.addURI(DataUris.AUTHORITY, "lsuggestdata/#", SUGGEST_SIN_CODE);
    }

    /**
     * The helper and database are opened before the context is checked. Returning false reports
     * that the provider did not start.
     */
    @Override
    public boolean onCreate() {
        context = getContext();
        manager = LocationDbHelper.open(context);
        database = manager.getWritableDatabase();
        return context != null;
    }

    /**
     * Projection is ignored and null is passed, so every column comes back. Any URI other than the
     * two collection URIs, or an exception in the DAO, yields null rather than throwing.
     */
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String sel,
                        @Nullable String[] selArgs, @Nullable String sortOrder) {
        Logger.debug("DataProvider", "query uri:" + uri);
        Cursor cursor = null;
        if (context != null) {
            try {
                if (uri.equals(DataUris.alertUri)) {
                    cursor = manager.getAlertDataDao()
                            .query(database, null, sel, selArgs, null, null, sortOrder, null);
                    cursor.setNotificationUri(context.getContentResolver(), uri);
                } else if (uri.equals(DataUris.suggestUri)) {
                    cursor = manager.getSuggestDataDao()
                            .query(database, null, sel, selArgs, null, null, sortOrder, null);
                    cursor.setNotificationUri(context.getContentResolver(), uri);
                }
            } catch (Exception e) {
                Logger.error("DataProvider", "query exception: " + e);
            }
        }

        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        switch (uriMatcher.match(uri)) {
            case ALERT_MULTI_CODE:
                return "vnd.android.cursor.dir/vnd.location.fused.content.alert";
            case ALERT_SIN_CODE:
                return "vnd.android.cursor.item/vnd.location.fused.content.alert";
            case SUGGEST_MULTI_CODE:
                return "vnd.android.cursor.dir/vnd.location.fused.content.suggest";
            case SUGGEST_SIN_CODE:
                return "vnd.android.cursor.item/vnd.location.fused.content.suggest";
            default:
                throw new IllegalArgumentException("Unkown u:");
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        Logger.debug("DataProvider", "insert uri:" + uri);
        if (context == null || values == null) {
            return null;
        }

        long newId = -1;
        long rowId = -1;
        String pkgName = values.getAsString("PKGNAME");
        if (pkgName == null || pkgName.isEmpty()) {
            Logger.error("DataProvider", "pkg name is empty!");
            return null;
        }

        // hasDuplicate scans the whole target table, so rows added through this method keep each
        // package name at most once per table.
        if (hasDuplicate(uri, values)) {
            Logger.error("DataProvider", "has exist,not need insert the same value!");
            return null;
        }

        // A DAO exception is logged and leaves rowId at -1, which falls through to the null
        // return.
        try {
            if (uri.equals(DataUris.alertUri)) {
                rowId = manager.getAlertDataDao().insert(database, values);
            } else if (uri.equals(DataUris.suggestUri)) {
                rowId = manager.getSuggestDataDao().insert(database, values);
            }
        } catch (Exception e) {
            Logger.error("DataProvider", "add v:", e);
        }

        if (rowId > 0) {
            if (uri.equals(DataUris.alertUri)) {
                newId = rowId;
                uri = ContentUris.withAppendedId(DataUris.alertUri, newId);
                getContext().getContentResolver().notifyChange(uri, null);
                return uri;
            } else if (uri.equals(DataUris.suggestUri)) {
                newId = rowId;
                uri = ContentUris.withAppendedId(DataUris.suggestUri, newId);
                getContext().getContentResolver().notifyChange(uri, null);
                return uri;
            }
        }

        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String where, @Nullable String[] selectionArgs) {
        Logger.debug("DataProvider", "delete uri:" + uri);
        int deletedRow = 0;
        switch (uriMatcher.match(uri)) {
            case ALERT_MULTI_CODE:
                try {
                    deletedRow = manager.getAlertDataDao().delete(database, where, selectionArgs);
                    // Observers are notified whenever the DAO call returns, even if no rows were
                    // removed.
                    getContext().getContentResolver().notifyChange(uri, null);
                } catch (Exception e) {
                    Logger.error("DataProvider", "del al mul:", e);
                }
                break;
            case ALERT_SIN_CODE:
                try {
                    // The path segments of lalertdata/7 are lalertdata and 7, so index 1 is the
                    // id. The clause _id=7 replaces the caller's where, which single-item URIs
                    // ignore; selectionArgs are still passed.
                    String alertId = uri.getPathSegments().get(1);
                    deletedRow = manager.getAlertDataDao()
                            .delete(database, "_id=" + alertId, selectionArgs);
                    getContext().getContentResolver().notifyChange(uri, null);
                } catch (Exception e) {
                    Logger.error("DataProvider", "del al sin:", e);
                }
                break;
            case SUGGEST_MULTI_CODE:
                try {
                    deletedRow = manager.getSuggestDataDao().delete(database, where, selectionArgs);
                    getContext().getContentResolver().notifyChange(uri, null);
                } catch (Exception e) {
                    Logger.error("DataProvider", "del su mul:", e);
                }
                break;
            case SUGGEST_SIN_CODE:
                try {
                    String alertId = uri.getPathSegments().get(1);
                    deletedRow = manager.getSuggestDataDao()
                            .delete(database, "_id=" + alertId, selectionArgs);
                    getContext().getContentResolver().notifyChange(uri, null);
                } catch (Exception e) {
                    Logger.error("DataProvider", "del su sin:", e);
                }
                break;
            default:
                Logger.error("DataProvider", "Unsupported u");
        }
        return deletedRow;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String where,
                      @Nullable String[] selectionArgs) {
        Logger.debug("DataProvider", "update uri:" + uri);

        // A null values makes hasDuplicate fail inside its try and return false, so update returns
        // -1 without touching the table.
        boolean hasDuplicate = hasDuplicate(uri, values);
        if (!hasDuplicate) {
            Logger.error("DataProvider", "no exist the same value when update!");
            return -1;
        }

        int num = -1;
        switch (uriMatcher.match(uri)) {
            case ALERT_MULTI_CODE:
                try {
                    num = manager.getAlertDataDao().update(database, values, where, selectionArgs);
                    getContext().getContentResolver().notifyChange(uri, null);
                } catch (Exception e) {
                    Logger.error("DataProvider", "del al mul:", e);
                }
                break;
            case ALERT_SIN_CODE:
                try {
                    String alertId = uri.getPathSegments().get(1);
                    num = manager.getAlertDataDao()
                            .update(database, values, "_id=" + alertId,
                                    selectionArgs);
                    getContext().getContentResolver().notifyChange(uri, null);
                } catch (Exception e) {
                    Logger.error("DataProvider", "del al sin:", e);
                }
                break;
            case SUGGEST_MULTI_CODE:
                try {
                    num = manager.getSuggestDataDao().update(database, values, where, selectionArgs);
                    getContext().getContentResolver().notifyChange(uri, null);
                } catch (Exception e) {
                    Logger.error("DataProvider", "del su mul:", e);
                }
                break;
            case SUGGEST_SIN_CODE:
                try {
                    String alertId = uri.getPathSegments().get(1);
                    num = manager.getSuggestDataDao()
                            .update(database, values, "_id=" + alertId,
                                    selectionArgs);
                    getContext().getContentResolver().notifyChange(uri, null);
                } catch (Exception e) {
                    Logger.error("DataProvider", "del su sin:", e);
                }
                break;
            default:
                Logger.error("DataProvider", "Unknow u");
        }
        return num;
    }


    /**
     * @return true if check database and has same values.
     */
    private boolean hasDuplicate(Uri uri, ContentValues values) {
        // Reads every row and reports whether any has a non-empty PKGNAME equal to the one in
        // values; it does not stop at the first match. Any failure, such as a null values or a
        // null cursor from query, is logged and treated as no match.
        boolean isExist = false;
        Cursor cursor = null;
        try {
            String pkg = values.getAsString("PKGNAME");
            // query accepts only the exact collection URIs, so an item URI such as lsuggestdata/3
            // is mapped back to its table URI. Other URIs pass unchanged, and an unmatched one
            // gives a null cursor.
            int code = uriMatcher.match(uri);
            cursor = query(code == ALERT_SIN_CODE ? DataUris.alertUri
                    : code == SUGGEST_SIN_CODE ? DataUris.suggestUri : uri, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    String packageName =
                            cursor.getString(cursor.getColumnIndex("PKGNAME"));
                    // Rows without a package name never match. continue in a do-while still
                    // evaluates moveToNext.
                    if (packageName == null || packageName.isEmpty()) {
                        continue;
                    }
                    if (packageName.equals(pkg)) {
                        isExist = true;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.error("DataProvider", "is exist v:", e);
        } finally {
            // Closing in finally releases the cursor whether the scan finishes or throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }
}
