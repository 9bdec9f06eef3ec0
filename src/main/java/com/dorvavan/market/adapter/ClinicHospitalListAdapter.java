/*
 * Lists hospitals from JSON objects. Each row shows the hospital name, and the first row with a
 * given "group" value also shows that group as a header. A tap on the row goes to the inherited
 * onItemClickListener with the row position. A tap on the info icon opens ProtocolViewActivity on
 * the hospital's page. Both listeners find the row through the position that getView stores as the
 * tapped view's tag.
 */
package com.dorvavan.market.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvavan.common.adpter.DorvavanBaseAdapter;
import com.dorvavan.common.module.activity.ProtocolViewActivity;
import com.dorvavan.market.R;

import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.ClickGuard;

/**
 * 医院查询列表Adapter
 *
 */
public class ClinicHospitalListAdapter extends DorvavanBaseAdapter<JSONObject> {

    public ClinicHospitalListAdapter(Activity mActivity, Object target) {
        super(mActivity, target);
    }

    /**
     * The holder is stored as the row's tag so a recycled row skips the findViewById lookups.
     */
    class HospitalViewHolder {
        TextView groupNameTv;
        View layoutRl;
        TextView nameTv;
        View attentionIv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HospitalViewHolder hospitalViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.v_clinic_hospital_list_item, null);
            hospitalViewHolder = new HospitalViewHolder();
            hospitalViewHolder.groupNameTv = (TextView) convertView.findViewById(R.id.hospitalize_group_name_tv);
            hospitalViewHolder.layoutRl = convertView.findViewById(R.id.hospitalize_layout_rl);
            hospitalViewHolder.nameTv = (TextView) convertView.findViewById(R.id.hospitalize_name_tv);
            hospitalViewHolder.attentionIv = convertView.findViewById(R.id.hospitalize_attention_iv);
            convertView.setTag(hospitalViewHolder);
        } else {
            hospitalViewHolder = (HospitalViewHolder) convertView.getTag();
        }

        JSONObject jo = list.get(position);
        // A row without "group" gets an empty string from optString, so such rows group together
        // under an empty header.
        String groupName = jo.optString("group");
        // The first position in the current list that carries a name keeps the header.
        int firstPosition = position;
        // This scans every earlier row for the same group. For groups A, A, B, rows 0 and 2 show
        // headers and row 1 does not. The scan grows with position, because each bind looks back
        // to the start of the list.
        for (int i = 0; i < position; i++) {
            if (groupName.equals(list.get(i).optString("group"))) {
                firstPosition = i;
                break;
            }
        }
        int visibility = firstPosition == position ? View.VISIBLE : View.GONE;

        hospitalViewHolder.groupNameTv.setText(groupName);
        hospitalViewHolder.groupNameTv.setVisibility(visibility);

        // The listeners and tags are set on every bind, because a recycled row must carry its new
        // position.
        hospitalViewHolder.layoutRl.setOnClickListener(clickListener);
        hospitalViewHolder.layoutRl.setTag(position);

        hospitalViewHolder.nameTv.setText(jo.optString("name"));
        hospitalViewHolder.attentionIv.setTag(position);
        hospitalViewHolder.attentionIv.setOnClickListener(infoClickListener);

        return convertView;
    }

    private View.OnClickListener clickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!ClickGuard.isClickAllowed()){
                return;
            }
            if(onItemClickListener != null) {
                // The tag holds the boxed Integer set in getView, and the cast unboxes it to a
                // position. Nothing happens when no item listener is set.
                int position = (int) v.getTag();
                onItemClickListener.onItemClick(v, position);
            }
        }
    };

    private View.OnClickListener infoClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!ClickGuard.isClickAllowed()){
                return;
            }
            // The position is read back from the icon's tag, so it matches whatever row the icon
            // was last bound to.
            int position= (int)v.getTag();
            JSONObject jo= list.get(position);
            Intent intent= new Intent(mActivity, ProtocolViewActivity.class);
            // The page URL is hospitalUrl with the numeric id appended. A missing id appends 0.
            intent.putExtra("http_url", AppConfig.hospitalUrl + jo.optInt("id"));
            // The hospital name becomes the title of the opened page, and "full" is passed as
            // true.
            intent.putExtra("title", jo.optString("name"));
            intent.putExtra("full", true);
            mActivity.startActivity(intent);
        }
    };

}
