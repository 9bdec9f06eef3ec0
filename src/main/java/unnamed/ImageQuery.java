/*
 * Turns each row of the external images media table into an Image. The constructor points the
 * inherited contentUri at that table, and the readRow override hands every row to readImage.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

public class ImageQuery extends CursorQuery {
    @Override
    public Object readRow(Cursor cursor) {
        return readImage(cursor);
    }

    public ImageQuery(Context context) {
        super(context, null);
        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    public Image readImage(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when any of the six columns is
        // missing, so the query's projection must include them all.
        int id_columnId = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
        int data_columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        int bucket_display_name_columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        int bucket_id_columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
        int orientation_columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
        int date_added_columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);

        Image image = new Image();
        // The id and date-added columns are read as strings; only orientation is read as an int.
        image.id = cursor.getString(id_columnId);
        image.dataPath = cursor.getString(data_columnIndex);
        image.bucketDisplayName = cursor.getString(bucket_display_name_columnIndex);
        image.bucketId = cursor.getString(bucket_id_columnIndex);
        image.orientation = cursor.getInt(orientation_columnIndex);
        image.dateAdded = cursor.getString(date_added_columnIndex);
        return image;
    }
}
