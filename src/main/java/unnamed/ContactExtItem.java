/*
 * Mutable holder for one entry of a contact's ext array, filled by the contact parser and read
 * through IContactExt. Text fields stay null until set. The parser always sets type and index
 * through optInt, so a key that is absent becomes 0.
 */
package unnamed;

import com.alibaba.mobileim.channel.contact.IContactExt;

public class ContactExtItem implements IContactExt {

    private String displayName;
    private String displayContent;
    private Integer type;
    private String action;
    private int index;

    @Override
    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getDisplayContent() {
        return this.displayContent;
    }

    public void setDisplayContent(String displayContent) {
        this.displayContent = displayContent;
    }

    @Override
    public int getType() {
        return this.type;
    }

    public void setType(Integer i){
        this.type = i;
    }

    @Override
    public String getAction() {
        return this.action;
    }

    public void setAction(String action){
        this.action = action;
    }

    @Override
    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index){
        this.index = index;
    }

}
