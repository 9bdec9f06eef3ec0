/*
 * Mutable bean that groups a list of ItemEntry objects under a title and subtitle with a count.
 * The count starts at 0 and is stored separately, not derived from the list size.
 */
package unnamed;

import java.util.List;

public class ItemGroup {
	
	private int count = 0;
	private String title;
	private String subtitle;
	private List<ItemEntry> items;
	
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public List<ItemEntry> getItems() {
		return items;
	}
	public void setItems(List<ItemEntry> items) {
		this.items = items;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	
	
}
