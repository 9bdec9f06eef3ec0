/*
 * Group record behind IGroup: id, name and parent id come from the setters or loadFromCursor and
 * go back out through toContentValues under the same three column names, so a row read and
 * rewritten keeps its values; the contact list lives only in memory.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.mobileim.gingko.presenter.contact.IGroup;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;

import java.util.ArrayList;
import java.util.List;

public class ContactGroup extends BaseModel implements IGroup {

    private long groupId;
    private String groupName;
    private long parentId;

    /**
     * Starts empty rather than null. setContacts stores the caller's list itself, so getContacts
     * returns null only after setContacts(null).
     */
    private List<IWxContact> contacts = new ArrayList<IWxContact>();

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public long getId() {
        return groupId; 
    }

    @Override
    public String getName() {
        return groupName;
    }

    @Override
    public long getParentId() {
        return parentId;
    }

    /**
     * Reads only the cursor's current row, and expects groupId, groupName and parentId in its
     * projection.
     */
    public void loadFromCursor(Cursor cursor) {
        groupId = cursor.getLong(cursor.getColumnIndex("groupId"));
        groupName = cursor.getString(cursor.getColumnIndex("groupName"));
        parentId = cursor.getLong(cursor.getColumnIndex("parentId"));
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("groupId", groupId);
        values.put("groupName", groupName);
        values.put("parentId", parentId);
        return values;
    }

    @Override
    public List<IWxContact> getContacts() {
        return contacts;
    }

    public void setContacts(List<IWxContact> contacts) {
        this.contacts = contacts;
    }

}
