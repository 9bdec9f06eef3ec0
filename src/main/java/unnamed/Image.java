/*
 * Public fields only, with no logic; the image's id and added date are kept as strings.
 */
package unnamed;

/**
 * Plain holder filled by ImageQuery from one MediaStore image row.
 */
public class Image {
    public String id;
    public String dataPath;
    public String bucketDisplayName;
    public String bucketId;
    public int orientation;
    public String dateAdded;
}
