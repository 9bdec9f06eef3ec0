/*
 * Subclasses supply the two conversions; insert, update, delete and the single-row query then go
 * through ContactDbHelper with the stored context and store name, and each result is reduced to a
 * boolean or one record. Inserts and the query always use the constructor's URI, while update and
 * delete take theirs per call.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Base of the record DAOs: maps records to rows of the content URI's table in the local store
 * (ContactDbHelper) under the given store name. Subclasses convert between records and rows.
 */
public abstract class SqlDaoBase {

    protected final Context context;
    protected final Uri contentUri;
    protected final String storeName;

    public SqlDaoBase(Context context, Uri contentUri, String storeName) {
        this.context = context;
        this.contentUri = contentUri;
        this.storeName = storeName;
    }

    public abstract Object cursorToObject(Cursor cursor);

    public abstract ContentValues objectToValues(Object o);

    public boolean insertObject(Object o) {
        // Success means the helper returned anything other than -1.
        return ContactDbHelper.insertOrReplace(context, contentUri, storeName, objectToValues(o)) != -1;
    }

    public boolean updateRows(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // True only when at least one row changed; zero matched rows reports false, as in
        // deleteRows below.
        return ContactDbHelper.update(context, uri, storeName, selection, selectionArgs, values) > 0;
    }

    public boolean deleteRows(Uri uri, String selection, String[] selectionArgs) {
        return ContactDbHelper.delete(context, uri, storeName, selection, selectionArgs) > 0;
    }

    /** The first record matched, or null. */
    public Object querySingle(String selection, String[] selectionArgs) {
        Cursor cursor = ContactDbHelper.query(context, contentUri, storeName, null, selection,
                selectionArgs, null);
        try {
            // Only the first row is read even when several match, and the finally closes the
            // cursor also when cursorToObject throws.
            return cursor.moveToFirst() ? cursorToObject(cursor) : null;
        } finally {
            cursor.close();
        }
    }
}
