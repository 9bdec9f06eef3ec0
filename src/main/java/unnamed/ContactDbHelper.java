/*
 * Offers the IM code a provider-like API (query, insert, update, delete) over per-account SQLite
 * files that have no fixed schema. Every call first resolves the account's Store, cached by file
 * name, and then calls ensureTable. ensureTable reads the table's columns once, creates the table
 * from TABLES when it has none, and adds any column that a written row brings. Writes then go
 * straight to the database, and the bulk forms run all their rows inside one transaction.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;
import com.alibaba.mobileim.lib.model.provider.TribesConstract;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The IM library's local store: one SQLite database per account, one table per content URI (named
 * after the URI's last path segment). A table is created on first use with the key columns rows
 * are matched on and the columns the IM code queries; a column that a written row brings and the
 * table lacks is added then, typed after the value. Rows that carry "_sqlReplace" in their
 * values, and the rows of insertOrReplace/replaceValues, replace the row with the same key.
 */
public class ContactDbHelper {

    private static final String TAG = "ContactDbHelper";
    /**
     * A flag key that a caller may put in a row to ask for replace. It is stripped before the
     * write, so it never becomes a column.
     */
    private static final String SQL_REPLACE = "_sqlReplace";
    /** The conversation rows (ConversationModel) of an account. */
    public static final Uri CONVERSATIONS = Uri.parse("content://com.alibaba.mobileim.provider/conversations");

    /** Per URI: the key columns (one row per key), then the other columns known up front. */
    private static final Map<Uri, String[][]> TABLES = new HashMap<Uri, String[][]>();
    /**
     * Open Stores keyed by database file name. Access is guarded by synchronizing on the map
     * itself.
     */
    private static final Map<String, Store> stores = new HashMap<String, Store>();

    static {
        // Only these URIs get predefined columns. Any other URI gets a table holding _id alone,
        // which grows columns as rows arrive.
        table(CONVERSATIONS, new String[]{"conversationId TEXT"},
                "messageTime INTEGER", "top INTEGER", "type INTEGER", "unReadCount INTEGER",
                "content TEXT", "userIds TEXT", "readTimestamp INTEGER", "extendData TEXT",
                "extendInt1 INTEGER", "latestAuthorId TEXT");
        table(UploadConstants.PositionTable.CONTENT_URI, new String[]{"file_id TEXT"},
                "path TEXT", "position INTEGER", "block_order INTEGER");
        table(Constract.g.a, new String[]{"messageId INTEGER", "sendId TEXT", "conversationId TEXT"},
                "time INTEGER", "deleted INTEGER", "content TEXT", "mimeType INTEGER");
        table(Constract.a.a, new String[]{"msgId INTEGER"}, "conversationId TEXT", "senderId TEXT",
                "sendTime INTEGER", "direction INTEGER", "readState INTEGER", "readCount INTEGER",
                "unReadCount INTEGER");
        table(Constract.d.a, new String[]{"atMsgId INTEGER", "uid TEXT"});
        table(ContactsConstract.m.a, new String[]{"userId TEXT"}, "type INTEGER",
                "lastUpdateProfile INTEGER", "groupId INTEGER", "userName TEXT", "appKey TEXT",
                "idTag INTEGER", "nameSpell TEXT", "userProfileName TEXT", "iconUrl TEXT",
                "hadHead INTEGER", "msgRecFlag INTEGER");
        table(ContactsConstract.g.a, new String[]{"groupId INTEGER"}, "groupName TEXT",
                "parentId INTEGER");
        table(TribesConstract.d.a, new String[]{"tribeid INTEGER"}, "tribeBulletin TEXT",
                "tribeDesc TEXT", "tribeIcon TEXT", "tribeName TEXT", "recType INTEGER",
                "tribeType INTEGER", "type INTEGER", "checkMode INTEGER", "tribeRole TEXT",
                "tribeMemberCount INTEGER", "master TEXT", "bulletin_last_modified INTEGER",
                "info_last_modified INTEGER", "member_last_modified INTEGER", "fullname TEXT",
                "shortname TEXT", "validatecode TEXT");
        table(TribesConstract.a.a, new String[]{"tribe_id INTEGER", "user_id TEXT"},
                "tribe_role TEXT", "user_tribe_nick TEXT");
    }

    private static void table(Uri uri, String[] keys, String... columns) {
        // Keys and other columns are kept as full "name TYPE" definitions; ensureTable takes the
        // name as the text before the first space.
        TABLES.put(uri, new String[][]{keys, columns});
    }

    public static Cursor query(Context context, Uri uri, String account, String[] projection,
                               String selection, String[] selectionArgs, String sortOrder) {
        Store store = store(context, account);
        // Reads also go through ensureTable, so querying an unknown table creates it empty instead
        // of failing.
        String table = store.ensureTable(uri, null);
        return store.getReadableDatabase().query(table, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    /** Inserts the row; a row with the same key stays and the new one is dropped. */
    public static long insert(Context context, Uri uri, String account, ContentValues values) {
        // A UNIQUE conflict makes SQLiteDatabase.insert fail and return -1, unless the row itself
        // carries the replace flag.
        return write(context, uri, account, values, false);
    }

    public static long insertOrReplace(Context context, Uri uri, String account,
                                       ContentValues values) {
        // SQLite's replace deletes the conflicting row and inserts this one. Columns the new row
        // lacks return to their defaults, and the row gets a new _id.
        return write(context, uri, account, values, true);
    }

    /** Inserts the rows in one transaction; returns how many were written. */
    public static int bulkInsert(Context context, Uri uri, String account, ContentValues[] values) {
        return writeAll(context, uri, account, values, false);
    }

    public static int replaceValues(Context context, Uri uri, String account,
                                    ContentValues[] values) {
        return writeAll(context, uri, account, values, true);
    }

    public static int update(Context context, Uri uri, String account, String selection,
                             String[] selectionArgs, ContentValues values) {
        Store store = store(context, account);
        // Columns the values bring that the table lacks are added before the update, so the update
        // does not fail on them.
        String table = store.ensureTable(uri, values);
        return store.getWritableDatabase().update(table, values, selection, selectionArgs);
    }

    /** Writes the message's current values to the rows matched. */
    public static int updateMessage(Context context, Uri uri, String account, String selection,
                                    String[] selectionArgs, Message message) {
        // Writes whatever getContentValues returns; any of its keys that the table lacks become
        // new columns.
        return update(context, uri, account, selection, selectionArgs, message.getContentValues());
    }

    public static int delete(Context context, Uri uri, String account, String selection,
                             String[] selectionArgs) {
        Store store = store(context, account);
        String table = store.ensureTable(uri, null);
        return store.getWritableDatabase().delete(table, selection, selectionArgs);
    }

    private static long write(Context context, Uri uri, String account, ContentValues values,
                              boolean replace) {
        Store store = store(context, account);
        // The caller's values are copied, so removing the flag leaves the caller's object
        // unchanged.
        ContentValues row = new ContentValues(values);
        // A flag that is present but not true leaves the mode the caller chose.
        replace |= row.containsKey(SQL_REPLACE) && Boolean.TRUE.equals(row.getAsBoolean(SQL_REPLACE));
        row.remove(SQL_REPLACE);
        // The columns are checked only after the flag is removed, so no column is ever made for
        // it.
        String table = store.ensureTable(uri, row);
        SQLiteDatabase db = store.getWritableDatabase();
        return replace ? db.replace(table, null, row) : db.insert(table, null, row);
    }

    private static int writeAll(Context context, Uri uri, String account, ContentValues[] values,
                                boolean replace) {
        // Null or empty input writes nothing and opens no transaction.
        if (values == null || values.length == 0) {
            return 0;
        }
        // write fetches the same cached Store, and so the same database object, which is why its
        // inserts join the transaction opened here.
        SQLiteDatabase db = store(context, account).getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues v : values) {
                // Null rows are skipped and rows that return -1 are not counted, but neither ends
                // the transaction. An exception skips setTransactionSuccessful, and the finally
                // block then rolls back every row.
                if (v != null && write(context, uri, account, v, replace) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    private static Store store(Context context, String account) {
        // The account, or "null" when it is null, is made file-safe: "a.b" becomes the file
        // "im_a-002eb.db".
        String name = "im_" + fileSafe(String.valueOf(account)) + ".db";
        synchronized (stores) {
            Store store = stores.get(name);
            if (store == null) {
                // The application context is kept, so a Store never holds on to the caller's own
                // context.
                store = new Store(context.getApplicationContext(), name);
                stores.put(name, store);
            }
            return store;
        }
    }

    /** Keeps letters, digits and '_'; writes any other char as '-' and four hex digits. */
    private static String fileSafe(String s) {
        StringBuilder out = new StringBuilder();
        for (char ch : s.toCharArray()) {
            if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9')
                    || ch == '_') {
                out.append(ch);
            } else {
                // '-' itself is escaped as well, so two different ids never produce the same name.
                out.append('-').append(String.format("%04x", (int) ch));
            }
        }
        return out.toString();
    }

    /** One account's database. */
    private static class Store extends SQLiteOpenHelper {
        private final Map<String, Set<String>> columns = new HashMap<String, Set<String>>();

        Store(Context context, String name) {
            // Version 1, with an empty onCreate and onUpgrade: the schema is built by ensureTable,
            // not tied to the version.
            super(context, name, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Tables are made on first use.
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /** Makes the URI's table (and the columns the values bring) exist; returns its name. */
        synchronized String ensureTable(Uri uri, ContentValues values) {
            // The table name is the URI's last segment, so two URIs ending in the same segment
            // share one table.
            String table = uri.getLastPathSegment();
            SQLiteDatabase db = getWritableDatabase();
            Set<String> known = columns.get(table);
            if (known == null) {
                known = new HashSet<String>();
                // Asking SQLite for the column list finds a table made earlier; a table that does
                // not exist yields no rows.
                Cursor c = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
                try {
                    while (c.moveToNext()) {
                        known.add(c.getString(c.getColumnIndex("name")));
                    }
                } finally {
                    c.close();
                }
                // Only a table with no columns is created. An existing table is never reshaped,
                // apart from columns being added.
                if (known.isEmpty()) {
                    String[][] def = TABLES.get(uri);
                    StringBuilder sql = new StringBuilder("CREATE TABLE \"" + table
                            + "\" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
                    known.add("_id");
                    StringBuilder unique = new StringBuilder();
                    if (def != null) {
                        for (String column : def[0]) {
                            sql.append(", ").append(column);
                            // Each key column's name joins the UNIQUE list: keys {"tribe_id
                            // INTEGER","user_id TEXT"} give UNIQUE(tribe_id, user_id).
                            unique.append(unique.length() == 0 ? "" : ", ").append(column.split(" ")[0]);
                            known.add(column.split(" ")[0]);
                        }
                        for (String column : def[1]) {
                            sql.append(", ").append(column);
                            known.add(column.split(" ")[0]);
                        }
                    }
                    // A URI missing from TABLES gets only _id and no UNIQUE clause, so its rows
                    // never conflict and replace then acts like insert.
                    if (unique.length() > 0) {
                        sql.append(", UNIQUE(").append(unique).append(")");
                    }
                    db.execSQL(sql.append(")").toString());
                    Logger.d(TAG, "created " + sql);
                }
                columns.put(table, known);
            }
            if (values != null) {
                for (String key : values.keySet()) {
                    if (!known.contains(key)) {
                        // The new column's type comes from the value: a Long gives INTEGER, a
                        // byte[] BLOB, and a String or null TEXT.
                        db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + key + "\" "
                                + typeOf(values.get(key)));
                        known.add(key);
                    }
                }
            }
            return table;
        }

        private static String typeOf(Object value) {
            // Booleans are stored as INTEGER, like the integer numbers; Double and Float are the
            // only values that give REAL.
            if (value instanceof Number || value instanceof Boolean) {
                return value instanceof Double || value instanceof Float ? "REAL" : "INTEGER";
            }
            return value instanceof byte[] ? "BLOB" : "TEXT";
        }
    }
}
