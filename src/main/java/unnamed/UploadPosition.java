/*
 * Mutable record of a file's resumable upload progress, kept by ChunkUploader.
 */
package unnamed;

public class UploadPosition {
	public Integer state;
	public String fileName;
	public String filePath;
	public Long offset;
	public Integer sequence;
}
