/*
 * Holds the content URI of the local-store table where the chunk uploader keeps its upload
 * positions.
 */
package unnamed;

import android.net.Uri;

/**
 * Local-store tables of the chunk uploader.
 */
public class UploadConstants {

    /** Upload positions: file_id, path, position, block_order. */
    public static class PositionTable {
        public static final Uri CONTENT_URI = Uri.parse("content://unnamed.im/upload_position");
    }
}
