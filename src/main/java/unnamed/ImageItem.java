/*
 * Holds one selected image: its link and a local file path.
 */
package unnamed;

public class ImageItem {
	public String link;
	public String path;

	public ImageItem(){}

	public ImageItem(String link, String path) {
		this.link = link;
		this.path  = path;
	}
}
