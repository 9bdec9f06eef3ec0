/*
 * Lists contact groups from JSON objects, each row showing the group's "name" and a manager icon
 * whose state depends on the mode. In move mode, set through setPatientGroupMove, the manager and
 * sort icons are hidden and a check mark appears on the row whose "id" equals the value given to
 * setGroupId. Otherwise, groups with "systemFlag" 1 hide the manager icon, and the rest show it
 * wired to the listener from setOnDelClickListener.
 */
package com.dorvavan.market.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvavan.common.adpter.DorvavanBaseAdapter;
import com.dorvavan.market.R;

import org.json.JSONObject;

/**
 * 通信录那分组适配器
 */
public class ContactsGroupAdapter extends DorvavanBaseAdapter<JSONObject> {
    private View.OnClickListener onDelClickListener;
    private boolean patientGroupMove;
    /**
     * Id of the group to mark in move mode; compared against each row's "id", which reads as 0
     * when the key is missing.
     */
    private int groupId;

    public ContactsGroupAdapter(Activity activity,Object target) {
        super(activity,target);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.v_contacts_group_item, parent, false);
            holder = new GroupHolder();
            holder.managerIv = convertView.findViewById(R.id.cg_manger_iv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.cg_name_tv);
            holder.sortIv = convertView.findViewById(R.id.cg_sort_iv);
            holder.chooseIv = convertView.findViewById(R.id.cg_choose_iv);
            convertView.setTag(holder);
        }else{
            holder = (GroupHolder) convertView.getTag();
        }

        JSONObject object = list.get(position);
        int id  = object.optInt("id");
        int systemFlag = (object.optInt("systemFlag"));
        if(patientGroupMove){
            // INVISIBLE keeps the icon's space in the row, unlike the GONE used for the sort icon.
            holder.managerIv.setVisibility(View.INVISIBLE);
            holder.sortIv.setVisibility(View.GONE);
            if(groupId == id){
                holder.chooseIv.setVisibility(View.VISIBLE);
            } else holder.chooseIv.setVisibility(View.GONE);
        } else if(systemFlag == 1){
            holder.managerIv.setVisibility(View.INVISIBLE);
        } else {
            holder.managerIv.setVisibility(View.VISIBLE);
            holder.managerIv.setOnClickListener(onDelClickListener);
        }
        // The row position is stored as the tag on every bind, so the delete listener can tell
        // which row was clicked even on recycled views.
        holder.managerIv.setTag(position);
        holder.nameTv.setText(object.optString("name"));

        return convertView;
    }

    class GroupHolder {
        View managerIv;
        TextView nameTv;
        View sortIv;
        View chooseIv;
    }

    public void setOnDelClickListener(View.OnClickListener onDelClickListener) {
        this.onDelClickListener = onDelClickListener;
    }

    public void setPatientGroupMove(boolean patientGroupMove){
        this.patientGroupMove = patientGroupMove;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
