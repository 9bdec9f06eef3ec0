package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A query of a device content table (images, albums, thumbnails); subclasses set the table's URI
 * and read one row into an object.
 */
public abstract class CursorQuery {

    protected final Context context;
    protected Uri contentUri;

    public CursorQuery(Context context, Uri contentUri) {
        this.context = context;
        this.contentUri = contentUri;
    }

    /** The object of the cursor's current row. */
    public abstract Object readRow(Cursor cursor);

    /** The rows matched, read with readRow; empty when the table can't be read. */
    public List<Object> query(String[] projection, String selection, String[] selectionArgs,
                              String sortOrder) {
        List<Object> rows = new ArrayList<Object>();
        Cursor cursor = context.getContentResolver().query(contentUri, projection, selection,
                selectionArgs, sortOrder);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    rows.add(readRow(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return rows;
    }
}
