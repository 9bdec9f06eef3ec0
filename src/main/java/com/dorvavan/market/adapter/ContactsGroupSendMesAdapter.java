/*
 * Adapts contact groups to an expandable list for choosing message recipients, tracking the
 * selection in two string lists: users holds chosen user ids and chooseGrups holds chosen group
 * ids. Tapping a group's arrow view runs groupClickListener, which toggles that group, adds or
 * removes every member's user id, then reports to the callback and redraws. Group rows show a
 * highlighted or normal choose icon based on chooseGrups; child rows show a tick only when their
 * user id is in users. chooseAll selects or clears everything, and setList also recounts the total
 * number of members, kept in childCount.
 */
package com.dorvavan.market.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvavan.market.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.GlideUtil;
import unnamed.ResultCallback;
import unnamed.ValidateUtils;

public class ContactsGroupSendMesAdapter extends BaseExpandableListAdapter {
    protected Activity mActivity;
    protected ArrayList<JSONObject> list;
    protected Object target;

    /**
     * Ids are stored as decimal strings, e.g. user id 42 as "42". Both lists are read by the row
     * views and changed by the click listener and the public methods.
     */
    private volatile ArrayList<String> users = new ArrayList<>();
    private volatile ArrayList<String> chooseGrups = new ArrayList<>();
    private ResultCallback callback;
    /**
     * Total member count over all groups, refreshed only by setList.
     */
    private int childCount = 0;

    private View.OnClickListener groupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the group position set in getGroupView, not the group id.
            int position = (Integer) v.getTag();
            JSONObject group = (JSONObject) getGroup(position);
            int groupId = group.optInt("id");
            boolean flag = false;
            // Toggle: a chosen group is unchosen and each of its members' ids is removed from
            // users; otherwise the group and all of its members are added.
            if(chooseGrups.contains(groupId+"")){
                flag = false;
                delChooseGroup(groupId+"");
                JSONArray jsonArray = group.optJSONArray("patientList");
                if(jsonArray != null){
                    for(int i=0; i<jsonArray.length(); i++){
                        JSONObject childObj = jsonArray.optJSONObject(i);
                        JSONObject user = childObj.optJSONObject("user");
                        delSendUid(user.optInt("id")+"");
                    }
                }
            } else{
                flag = true;
                chooseGroup(groupId+"");
                JSONArray jsonArray = group.optJSONArray("patientList");
                if(jsonArray != null){
                    for(int i=0; i<jsonArray.length(); i++){
                        JSONObject childObj = jsonArray.optJSONObject(i);
                        JSONObject user = childObj.optJSONObject("user");
                        addSendUid(user.optInt("id")+"");
                    }
                }
            }
            // The callback receives the group position, with true when the group became chosen and
            // false when it was unchosen.
            if(callback != null) callback.onResult(position, flag);
            notifyDataSetChanged();
        }
    };

    public ContactsGroupSendMesAdapter(Activity activity, Object target) {
        mActivity = activity;
        this.target = target;
    }

    @Override
    public int getGroupCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (list != null && list.size() > groupPosition) {
            JSONArray array = list.get(groupPosition).optJSONArray("patientList");
            if (array != null) {
                return array.length();
            }
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).optJSONArray("patientList").optJSONObject(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        SendMesHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.v_contacts_item, null);
            holder = new SendMesHolder();
            holder.layoutView = convertView.findViewById(R.id.contacts_item_layout_ll);
            holder.leftArrowIv = (ImageView) convertView.findViewById(R.id.contacts_item_left_arrow_iv);
            holder.leftArrowIv.setVisibility(View.VISIBLE);
            holder.avatarIv = (ImageView) convertView.findViewById(R.id.contacts_item_avatar_iv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.contacts_item_name_tv);
            holder.arrowTv = (TextView) convertView.findViewById(R.id.contacts_item_arrow_tv);

            convertView.setTag(holder);
        } else {
            holder = (SendMesHolder) convertView.getTag();
        }

        JSONObject object = list.get(groupPosition);
        // optString("id") gives "7" for a numeric id of 7, matching the optInt(...)+"" form that
        // the listener stores.
        if(chooseGrups.contains(object.optString("id"))) {
            holder.arrowTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_choose_highlight,0,0,0);
        } else {
            holder.arrowTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_choose_normal,0,0,0);
        }
        holder.leftArrowIv.setImageResource(isExpanded?R.drawable.icon_arrowgrey_down:R.drawable.icon_arrowgrey_right);
        holder.nameTv.setText(Html.fromHtml(String.format(AppUtils.getString(R.string.str_contacts_name_number),
                object.optString("name"), getChildrenCount(groupPosition) + "")));

        holder.avatarIv.setVisibility(View.GONE);
        holder.arrowTv.setVisibility(View.VISIBLE);
        // The listener and position tag are reset on every bind, so a recycled row always toggles
        // the group it currently shows.
        holder.arrowTv.setOnClickListener(groupClickListener);
        holder.arrowTv.setTag(groupPosition);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        SendMesHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.v_contacts_item, null);
            holder = new SendMesHolder();
            holder.layoutView = convertView.findViewById(R.id.contacts_item_layout_ll);
            holder.avatarIv = (ImageView) convertView.findViewById(R.id.contacts_item_avatar_iv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.contacts_item_name_tv);
            holder.arrowTv = (TextView) convertView.findViewById(R.id.contacts_item_arrow_tv);

            convertView.setTag(holder);
        } else {
            holder = (SendMesHolder) convertView.getTag();
        }
        JSONObject json = (JSONObject) getChild(groupPosition, childPosition);
        JSONObject object = json.optJSONObject("user");
        GlideUtil.loadThumbnail(target, object.optString("logoLink"), R.drawable.bg_photo_empty, holder.avatarIv, true);
        String name = json.optString("remark");
        if (ValidateUtils.isEmpty(name)) {
            name = object.optString("name");
            if (ValidateUtils.isEmpty(name)) name = object.optString("nickName");
        }
        holder.nameTv.setText(name);
        holder.arrowTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_dagou, 0, 0, 0);
        // The child's user id is compared in string form against users; e.g. when users holds
        // "42", the tick shows for the user whose id is 42 and is hidden for the others.
        holder.arrowTv.setVisibility(users.contains(object.optString("id"))?View.VISIBLE:View.GONE);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setList(ArrayList<JSONObject> list) {
        this.list = list;
        notifyDataSetChanged();
        // Recounts the total members so that getChildCount matches the new list.
        statChildCount();
    }

    public ArrayList<JSONObject> getList() {
        return list;
    }

    /**
     * Returns the adapter's own list, so changes made through it affect which ticks show.
     */
    public ArrayList<String> getUsers() {
        return users;
    }

    /**
     * Returns the number of chosen users after the call; adding an id that is already present
     * leaves the size unchanged.
     */
    public int addSendUid(String uid) {
        if(!users.contains(uid))
        users.add(uid);
        return users.size();
    }

    public void chooseGroup(String groupId){
        // Skips duplicates, so a single delChooseGroup fully clears the group.
        if(!chooseGrups.contains(groupId))
        chooseGrups.add(groupId);
    }

    public void delChooseGroup(String groupId){
        chooseGrups.remove(groupId);
    }

    /**
     * 查看组是否被选择
     */
    public boolean isChildChoose(int groupPosition){
        // Returns true only when every member's user id is in users; a group with a missing or
        // empty "patientList" counts as chosen. E.g. members 1 and 2 with users ["1"] gives false.
        JSONObject group = (JSONObject) getGroup(groupPosition);
        final JSONArray jsonArray = group.optJSONArray("patientList");
        if(jsonArray != null){
            for(int i=0; i<jsonArray.length(); i++){
                JSONObject childObj = jsonArray.optJSONObject(i);
                JSONObject user = childObj.optJSONObject("user");
                if(!checkContainsUid(user.optInt("id") + "")){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns false only when no list has been set. Choosing adds every group id and member id;
     * unchoosing clears both lists entirely. Neither branch calls notifyDataSetChanged.
     */
    public boolean chooseAll(boolean isChoose){
        boolean isSuccess = false;
        if(list != null){
            if(isChoose){
                for(int i=0; i<list.size(); i++){
                    JSONObject group = list.get(i);
                    // Run twice, this keeps one entry per group id, because chooseGroup skips
                    // duplicates.
                    chooseGroup(group.optInt("id") + "");
                    final JSONArray jsonArray = group.optJSONArray("patientList");
                    if(jsonArray != null){
                        for(int j=0; j<jsonArray.length(); j++){
                            JSONObject childObj = jsonArray.optJSONObject(j);
                            JSONObject user = childObj.optJSONObject("user");
                            addSendUid(user.optInt("id")+"");
                        }
                    }
                }
            } else{
                users.clear();
                chooseGrups.clear();
            }
            isSuccess = true;
        }
        return isSuccess;
    }

    public int getChildCount() {
        return childCount;
    }

    private void statChildCount(){
        childCount = 0;
        if(list != null) {
            for (int i = 0; i < list.size(); i++) {
                JSONObject group = list.get(i);

                final JSONArray jsonArray = group.optJSONArray("patientList");
                if(jsonArray != null){
                    // Counts one per array entry, so groups with 3 and 2 members give 5.
                    for(int j=0; j<jsonArray.length(); j++){
                        childCount++;
                    }
                }
            }
        }
    }

    class SendMesHolder {
        View layoutView;
        ImageView leftArrowIv;
        ImageView avatarIv;
        TextView nameTv;
        TextView arrowTv;
    }

    /**
     * Removing an id that is not present changes nothing.
     */
    public void delSendUid(String uid) {
        users.remove(uid);
    }

    public boolean checkContainsUid(String uid){
        return users.contains(uid);
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }
}
