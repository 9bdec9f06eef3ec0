/*
 * Adapts a list of contact groups, held as JSON objects, to an expandable list. Each group carries
 * a "patientList" array whose entries hold a "user" object and an optional "remark". Group rows
 * show the group name and its member count, formatted through a string resource and rendered as
 * HTML, plus an arrow that reflects whether the group is expanded. Child rows load the user's
 * avatar through GlideUtil with the stored target and show a display name. Data arrives only
 * through setList, which replaces the list and refreshes the view; until then every count is zero.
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
import unnamed.ValidateUtils;

public class ContactsAdapter extends BaseExpandableListAdapter {
    protected Activity mActivity;
    /**
     * Null until setList is called; the count methods treat null as empty, but getGroup, getChild
     * and the row views read it directly.
     */
    protected ArrayList<JSONObject> list;
    protected Object target;


    public ContactsAdapter(Activity activity,Object target) {
        mActivity = activity;
        this.target = target;
    }

    @Override
    public int getGroupCount() {
        return list!=null?list.size():0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Guards both a null list and a position past the end; a group with no "patientList" array
        // also counts as zero children.
        if(list!=null&&list.size()>groupPosition){
            JSONArray array = list.get(groupPosition).optJSONArray("patientList");
            if(array!=null){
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
        // Positions double as ids; because they shift whenever the list changes, hasStableIds
        // reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the child position is returned, so child ids repeat across groups.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ContactHolder holder = null;
        if(convertView==null){
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.v_contacts_item, null);
            holder = new ContactHolder();
            holder.layoutView = convertView.findViewById(R.id.contacts_item_layout_ll);
            holder.leftArrowIv = (ImageView) convertView.findViewById(R.id.contacts_item_left_arrow_iv);
            // The left arrow is made visible only when a group row is inflated; child rows use the
            // same layout and never touch it.
            holder.leftArrowIv.setVisibility(View.VISIBLE);
            holder.avatarIv = (ImageView) convertView.findViewById(R.id.contacts_item_avatar_iv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.contacts_item_name_tv);
            holder.arrowTv = (TextView) convertView.findViewById(R.id.contacts_item_arrow_tv);

            convertView.setTag(holder);
        }else{
            holder = (ContactHolder) convertView.getTag();
        }

        JSONObject object = list.get(groupPosition);

        // The count comes from getChildrenCount, so a group named "A" with 3 patients fills the
        // two format arguments as "A" and "3".
        holder.nameTv.setText(Html.fromHtml(String.format(AppUtils.getString(R.string.str_contacts_name_number),
                                object.optString("name"),getChildrenCount(groupPosition)+"")));

        // Group rows hide the avatar slot of the shared layout.
        holder.avatarIv.setVisibility(View.GONE);
        holder.leftArrowIv.setImageResource(isExpanded?R.drawable.icon_arrowgrey_down:R.drawable.icon_arrowgrey_right);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ContactHolder holder = null;
        if(convertView==null){
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.v_contacts_item, null);
            holder = new ContactHolder();
            holder.layoutView = convertView.findViewById(R.id.contacts_item_layout_ll);
            holder.avatarIv = (ImageView) convertView.findViewById(R.id.contacts_item_avatar_iv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.contacts_item_name_tv);
            holder.arrowTv = (TextView) convertView.findViewById(R.id.contacts_item_arrow_tv);

            convertView.setTag(holder);
        }else{
            holder = (ContactHolder) convertView.getTag();
        }

        JSONObject json = (JSONObject) getChild(groupPosition,childPosition);
        JSONObject object = json.optJSONObject("user");
        GlideUtil.loadThumbnail(target,object.optString("logoLink"), R.drawable.bg_photo_empty, holder.avatarIv, true);

        // The display name falls back in order: the entry's "remark", then the user's "name", then
        // "nickName". For example, an empty remark and an empty name with nickName "nick" shows
        // "nick".
        String name = json.optString("remark");
        if(ValidateUtils.isEmpty(name)) {
            name = object.optString("name");
            if(ValidateUtils.isEmpty(name)) name = object.optString("nickName");
        }
        holder.nameTv.setText(name);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the views found in v_contacts_item so recycled rows skip findViewById; only group
     * rows fill leftArrowIv.
     */
    class ContactHolder{
        View layoutView;
        ImageView leftArrowIv;
        ImageView avatarIv;
        TextView nameTv;
        TextView arrowTv;
    }

    /**
     * Keeps the caller's list reference and redraws; later changes to that same list show only
     * after another refresh.
     */
    public void setList(ArrayList<JSONObject> list){
        this.list = list;
        notifyDataSetChanged();
    }

    public ArrayList<JSONObject> getList(){
        return list;
    }
}
