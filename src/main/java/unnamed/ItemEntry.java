/*
 * Mutable bean for one list entry, holding a title, subtitle, URL, count, id and a checked flag
 * that starts false. Every field has a getter and setter pair.
 */
package unnamed;

public class ItemEntry {

    private String title;
    private String subtitle;
    private boolean checked = false;
    private String url;
    private int count;
    /**
     * This field is public as well as reachable through getId and setId, so code can read or write
     * it directly without the accessors.
     */
    public String id;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
