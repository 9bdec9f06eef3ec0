/*
 * Turns each row of the external image-thumbnails media table into a Thumbnail. The constructor
 * points the inherited contentUri there, and readRow delegates to readThumbnail.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

public class ThumbnailQuery extends CursorQuery {
    @Override
    public Object readRow(Cursor cursor) {
        return readThumbnail(cursor);
    }

    public ThumbnailQuery(Context context) {
        super(context, null);
        contentUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
    }

    /**
     * Reads both ids as ints and the path as a string, looking columns up by name on each call.
     */
    public Thumbnail readThumbnail(Cursor cursor) {
        Thumbnail thumb = new Thumbnail();
        int thumb_id_columnId = cursor.getColumnIndex(MediaStore.Images.Thumbnails._ID);
        int image_id_columnId = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
        int data_columnIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
        thumb.thumbId = cursor.getInt(thumb_id_columnId);
        thumb.imageId = cursor.getInt(image_id_columnId);
        thumb.dataPath = cursor.getString(data_columnIndex);
        return thumb;
    }
}
