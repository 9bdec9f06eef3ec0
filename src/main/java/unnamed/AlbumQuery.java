/*
 * Turns each row of the external audio-albums media table into an Album. The constructor points
 * the inherited contentUri at that table. The readRow override hands every row to readAlbum, which
 * copies six columns into a new Album.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

public class AlbumQuery extends CursorQuery {
    @Override
    public Object readRow(Cursor cursor) {
        return readAlbum(cursor);
    }

    public AlbumQuery(Context context) {
        super(context, null);
        contentUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
    }

    /**
     * Column indexes are looked up by name on every call, so the result does not depend on the
     * cursor's column order. The id and the song count are read as ints and the rest as strings.
     */
    public Album readAlbum(Cursor cursor) {
        int id_columnId = cursor.getColumnIndex(MediaStore.Audio.Albums._ID);
        int album_columnIndex = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
        int album_art_columnIndex = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
        int album_key_columnIndex = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_KEY);
        int artist_columnIndex = cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST);
        int numsongs_columnIndex = cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS);

        Album album = new Album();
        album.id = cursor.getInt(id_columnId);
        album.albumName = cursor.getString(album_columnIndex);
        album.albumArt = cursor.getString(album_art_columnIndex);
        album.albumKey = cursor.getString(album_key_columnIndex);
        album.artist = cursor.getString(artist_columnIndex);
        album.numSongs = cursor.getInt(numsongs_columnIndex);
        return album;
    }
}
