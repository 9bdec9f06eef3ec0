/*
 * Plain mutable record of a title, icon URL, summary, extra text, count and id.
 */
package unnamed;

public class DataRecord {
	public String title;
	public String iconUrl;
	public String summary;
	public String extra;
	public int count;
	public int id;
}
