/*
 * Plain holder for one thumbnail row: its own id, the source image id and the file path.
 */
package unnamed;

public class Thumbnail {
   public int thumbId;
   public int imageId;
   public String dataPath;
}
