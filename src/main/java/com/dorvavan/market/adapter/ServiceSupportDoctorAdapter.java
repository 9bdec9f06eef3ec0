/*
 * Shows doctors, each a JSONObject whose "user" holds the profile and whose "patientGroup" holds a
 * group name, as selectable rows in the DoctorListAdapter holder layout. Rows are grouped: a group
 * header appears only on the first row of its group, and rows without a group fall under "#".
 * Selection lives in checkList and is matched by doctor id. getView marks rows found there,
 * dealCheck toggles an entry, and a row tap only forwards its position to onItemClickListener.
 */
package com.dorvavan.market.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorvavan.common.module.adpter.DoctorListAdapter;
import com.dorvavan.common.module.entity.Doctor;
import com.dorvavan.market.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.GlideUtil;
import unnamed.JsonArrayUtils;
import unnamed.ValidateUtils;

public class ServiceSupportDoctorAdapter extends DoctorListAdapter {
    /**
     * Selected doctors, compared by getDoctorId; setCheckList makes the adapter use the caller's
     * list object itself.
     */
    private ArrayList<Doctor> checkList = new ArrayList<Doctor>();

    public ServiceSupportDoctorAdapter(Activity mActivity, Object target) {
        super(mActivity, target);
    }

    /**
     * Fixed dp110 row height, applied to each newly inflated item layout.
     */
    private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.getDimen(R.dimen.dp110));

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DoctorHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.v_doctor_items, null);
            holder = getDoctorHolder(convertView);
            // The height, the visible chooser and the hidden clinic line are set only at
            // inflation, since every row of this adapter uses the same arrangement.
            holder.itemLayout.setLayoutParams(params);
            holder.chooseIv.setVisibility(View.VISIBLE);
            holder.clinicTv.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (DoctorHolder) convertView.getTag();
        }
        JSONObject item = list.get(position);
        JSONObject user = item.optJSONObject("user");
        String name = "";
        // Falls back to "doctorName" when "name" is empty or absent.
        name = user.optString("name");
        if (ValidateUtils.isEmpty(name)) {
            name = user.optString("doctorName");
        }
        holder.nameTv.setText(name);
        // 职称
        holder.positionTv.setText(user.optString("jobTitle"));
        holder.departmentTv.setText(user.optString("departmentName"));
        holder.hospitalTv.setText(user.optString("hospitalName"));

        JSONArray tagList = user.optJSONArray("tagList");
        // Joins the "name" of each tag entry with spaces and formats the result into an HTML
        // string resource, which Html.fromHtml renders.
        holder.proficiencyTv.setText(Html.fromHtml(String.format(AppUtils.getString(R.string.str_proficiency_html), JsonArrayUtils.joinField(tagList, "name", " "))));
        GlideUtil.loadThumbnail(target, user.optString("logoLink"), R.drawable.bg_photo_empty, holder.avatarIv, true);
        JSONObject patientGroup = item.optJSONObject("patientGroup");
        String groupName;
        int isShow = View.VISIBLE;
        if (patientGroup != null)
            groupName = patientGroup.optString("name");
        else {
            groupName = "#";
        }
        // Only the first position in the current list that holds the group shows its header.
        if (firstGroupPosition(groupName) != position) {
            isShow = View.GONE;
        }
        holder.groupNameTv.setText(groupName);
        holder.groupNameTv.setVisibility(isShow);

        // The row shows the chosen mark when a Doctor built from this item has an id already in
        // checkList; background 0 clears a mark left on a recycled row.
        int checkPos = contains(new Doctor(item, 1));
        if (checkPos >= 0) {
            holder.chooseIv.setBackgroundResource(R.drawable.hover_chosen);
        } else {
            holder.chooseIv.setBackgroundResource(0);
        }
        //设置点击事件
        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnClickListener(itemOnClickListener);
        return convertView;
    }
    /**
     * Scans from index 0 on every call and returns the first index whose group name, or "#" for no
     * group, equals groupName, or -1 if none does.
     */
    private int firstGroupPosition(String groupName) {
        for (int i = 0; i < list.size(); i++) {
            JSONObject patientGroup = list.get(i).optJSONObject("patientGroup");
            if (groupName.equals(patientGroup != null ? patientGroup.optString("name") : "#")) {
                return i;
            }
        }
        return -1;
    }

    private View.OnClickListener itemOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!ClickGuard.isClickAllowed()) {
                return;
            }
            // The position comes from the tag set in getView; selection is not changed here, only
            // through dealCheck.
            int position = (Integer) v.getTag();
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, position);
            }
        }
    };

    public ArrayList<Doctor> getCheckList() {
        return checkList;
    }

    public void setCheckList(ArrayList<Doctor> checkList) {
        this.checkList = checkList;
    }

    /**
     * Adds the doctor when no entry has its id, otherwise removes the matching entry, so two calls
     * with the same id restore the list.
     */
    public void dealCheck(Doctor doctor) {
        int checkPos = contains(doctor);
        if (checkPos == -1) {
            checkList.add(doctor);
        } else {
            checkList.remove(checkPos);
        }
    }

    private int contains(Doctor doctor) {
        for (Doctor item : checkList) {
            if (doctor.getDoctorId() == item.getDoctorId()) {
                return checkList.indexOf(item);
            }
        }
        return -1;
    }
}
