/*
 * Carries one album's id, names, art path, key, artist and song count as public fields, with no
 * checks or copying.
 */
package unnamed;

/**
 * Plain holder filled by AlbumQuery from one MediaStore album row.
 */
public class Album {
    public int id;
    public String albumName;
    public String albumArt;
    public String albumKey;
    public String artist;
    public int numSongs;
}
