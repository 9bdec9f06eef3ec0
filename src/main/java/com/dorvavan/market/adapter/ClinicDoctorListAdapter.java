/*
 * Feeds an expandable list of clinics, each with the doctors in its "clinicDoctorList" array.
 * Group rows show the clinic name, an expand arrow and the child count. Child rows show doctor
 * details and an icon that opens a chat for that doctor. Data arrives only through setList, and
 * both row kinds reuse views through holder objects stored as view tags.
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

import unnamed.AccountCleaner;
import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.GlideUtil;
import unnamed.JsonArrayUtils;

public class ClinicDoctorListAdapter extends BaseExpandableListAdapter {
    protected Activity mActivity;

    /**
     * list stays null until setList is called. It holds the caller's list by reference.
     */
    protected ArrayList<JSONObject> list;

    /**
     * target is used only as the first argument to GlideUtil.loadThumbnail when avatars are
     * loaded.
     */
    protected Object target;

    public ClinicDoctorListAdapter(Activity mActivity, Object target) {
        this.mActivity = mActivity;
        this.target = target;
    }

    @Override
    public int getGroupCount() {
        // A null list gives zero groups, so the list view stays empty until setList is called.
        return list != null ? list.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // This guards against a null list and a group index past the end, and returns 0 for both.
        // A clinic without a "clinicDoctorList" array also has 0 children.
        if (list != null && list.size() > groupPosition) {
            JSONArray jsonArray = list.get(groupPosition).optJSONArray("clinicDoctorList");
            if (jsonArray != null) {
                return jsonArray.length();
            }
        }
        return 0;
    }

    @Override
    public Object getGroup(int i) {
        // getGroup does no checks; it relies on the list view asking only for positions below
        // getGroupCount.
        return list.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return list.get(i).optJSONArray("clinicDoctorList").optJSONObject(i1);
    }

    @Override
    public long getGroupId(int i) {
        // Ids are plain positions and change whenever the list changes, which fits hasStableIds
        // returning false.
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * The holder is stored as the row's tag so a recycled row skips the findViewById lookups.
     */
    class GroupViewHolder {
        View layout;
        ImageView avatarIv;
        TextView nameTv;
        TextView arrowTv;
        ImageView arrowIv;
    }

    @Override
    public View getGroupView(int groupPosition, boolean b, View view, ViewGroup viewGroup) {
        GroupViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mActivity).inflate(R.layout.v_contacts_item, null);
            holder = new GroupViewHolder();
            holder.layout = view.findViewById(R.id.contacts_item_layout_ll);
            holder.arrowIv = (ImageView) view.findViewById(R.id.contacts_item_left_arrow_iv);
            // The arrow icon and the count view are made visible once, at inflation, because every
            // group row shows them.
            holder.arrowIv.setVisibility(View.VISIBLE);
            holder.avatarIv = (ImageView) view.findViewById(R.id.contacts_item_avatar_iv);
            holder.nameTv = (TextView) view.findViewById(R.id.contacts_item_name_tv);
            holder.arrowTv = (TextView) view.findViewById(R.id.contacts_item_arrow_tv);
            holder.arrowTv.setVisibility(View.VISIBLE);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }
        // b is the expanded flag: the arrow points down when the group is open and right when it
        // is closed.
        holder.arrowIv.setImageResource(b ? R.drawable.icon_arrowgrey_down : R.drawable.icon_arrowgrey_right);
        JSONObject jsonObject = list.get(groupPosition);
        holder.nameTv.setText(jsonObject.optString("name"));
        holder.avatarIv.setVisibility(View.GONE);
        // The count reuses getChildrenCount, so a clinic with 3 doctors shows "3".
        holder.arrowTv.setText(getChildrenCount(groupPosition) + "");
        return view;
    }

    /**
     * This holder caches the child row's views and is stored as the row's tag, the same way as
     * GroupViewHolder.
     */
    public class DoctorViewHolder {
        View layout;
        ImageView avatarIv;
        TextView nameTv;
        TextView positionTv;
        TextView departmentTv;
        TextView hospitalTv;
        TextView clinicTv;
        TextView proficiencyTv;
        TextView levelTv;
        ImageView arrowIv;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
        DoctorViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mActivity).inflate(R.layout.v_doctor_items, null);
            holder = new DoctorViewHolder();
            holder.layout = view.findViewById(R.id.doctor_item_layout_ll);
            holder.avatarIv = (ImageView) view.findViewById(R.id.doctor_item_avatar_iv);
            holder.nameTv = (TextView) view.findViewById(R.id.doctor_item_name_tv);
            holder.positionTv = (TextView) view.findViewById(R.id.doctor_item_position_tv);
            holder.departmentTv = (TextView) view.findViewById(R.id.doctor_item_department_tv);
            holder.hospitalTv = (TextView) view.findViewById(R.id.doctor_item_hospital_tv);
            holder.clinicTv = (TextView) view.findViewById(R.id.doctor_item_clinic_tv);
            holder.levelTv = (TextView) view.findViewById(R.id.doctor_item_leve_tv);
            holder.proficiencyTv = (TextView) view.findViewById(R.id.doctor_item_proficiency_tv);
            holder.arrowIv = (ImageView) view.findViewById(R.id.doctor_item_arrow_iv);
            // The padding, visibility and icon are the same for every doctor row, so they are set
            // only once, when the row is inflated.
            holder.arrowIv.setPadding(0, 0, AppUtils.getDimen(R.dimen.dp10), 0);
            holder.arrowIv.setVisibility(View.VISIBLE);
            holder.arrowIv.setImageResource(R.drawable.icon_kefu_grey);
            view.setTag(holder);
        } else {
            holder = (DoctorViewHolder) view.getTag();
        }
        JSONObject jsonObject = (JSONObject) getChild(groupPosition, childPosition);
        // The group and child positions are stored as tags on the row views for anything that
        // reads them later.
        holder.layout.setTag(groupPosition);
        holder.nameTv.setTag(childPosition);
        JSONObject doctorObj = jsonObject.optJSONObject("doctor");
        // Rows whose "doctor" object is missing are shown blank, with no arrow tag, so a recycled
        // view does not keep the previous row's data.
        if (doctorObj != null) {
            holder.nameTv.setText(doctorObj.optString("name"));
            holder.positionTv.setText(doctorObj.optString("jobTitle"));
            holder.departmentTv.setText(doctorObj.optString("departmentName"));
            holder.hospitalTv.setText(doctorObj.optString("hospitalName"));
            holder.clinicTv.setVisibility(View.GONE);
            JSONArray proInfoList = doctorObj.optJSONArray("tagList");
            // This passes the tagList array, the "name" field and a space separator to
            // JsonArrayUtils.joinField. The result is then formatted into str_proficiency_html.
            String proficiency = JsonArrayUtils.joinField(proInfoList, "name", " ");

            holder.proficiencyTv.setText(Html.fromHtml(String.format(AppUtils.getString(R.string.str_proficiency_html), proficiency)));

            GlideUtil.loadThumbnail(target, doctorObj.optString("logoLink"), R.drawable.bg_photo_empty, holder.avatarIv, true);

            // The doctor id is stored as a String, because chattingClickListener casts the tag to
            // String. A missing id becomes "0".
            holder.arrowIv.setTag(doctorObj.optInt("id") + "");
            holder.arrowIv.setOnClickListener(chattingClickListener);
        } else {
            holder.nameTv.setText("");
            holder.positionTv.setText("");
            holder.departmentTv.setText("");
            holder.hospitalTv.setText("");
            holder.proficiencyTv.setText("");
            holder.avatarIv.setImageResource(R.drawable.bg_photo_empty);
            holder.arrowIv.setTag(null);
        }
        return view;
    }

    /**
     * This opens a chat with the doctor id stored on the tapped icon.
     */
    private View.OnClickListener chattingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickGuard.isClickAllowed()) {
                // Rows without a doctor have a null tag, so taps on their icon do nothing.
                if (v.getTag() != null) {
                    String doctId = (String) v.getTag();
                    AccountCleaner.openChat(mActivity, doctId);
                }
            }
        }
    };


    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    /**
     * setList keeps the given list by reference and redraws the rows. Later changes made through
     * getList appear only after notifyDataSetChanged runs again.
     */
    public void setList(ArrayList<JSONObject> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public ArrayList<JSONObject> getList() {
        return list;
    }
}
