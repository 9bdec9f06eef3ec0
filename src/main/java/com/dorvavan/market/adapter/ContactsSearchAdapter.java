/*
 * Shows contact search results from a list of JSON objects, one row per result, in the shared
 * contact item layout. Each row loads the avatar of the result's "user" through GlideUtil with the
 * stored target, and shows a display name taken from the result's "remark", else the user's
 * "name", else "nickName".
 */
package com.dorvavan.market.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvavan.common.adpter.DorvavanBaseAdapter;
import com.dorvavan.market.R;

import org.json.JSONObject;

import unnamed.GlideUtil;
import unnamed.ValidateUtils;

/**
 * 查询好友
 */
public class ContactsSearchAdapter extends DorvavanBaseAdapter<JSONObject> {

    public ContactsSearchAdapter(Activity activity, Object target) {
        super(activity, target);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchHolder holder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.v_contacts_item, null);
            holder = new SearchHolder();
            holder.layoutView = convertView.findViewById(R.id.contacts_item_layout_ll);
            holder.avatarIv = (ImageView) convertView.findViewById(R.id.contacts_item_avatar_iv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.contacts_item_name_tv);
            holder.arrowTv = (TextView) convertView.findViewById(R.id.contacts_item_arrow_tv);

            convertView.setTag(holder);
        }else{
            holder = (SearchHolder) convertView.getTag();
        }

        JSONObject object = list.get(position);
        // A result without a "user" object is read as an empty one.
        JSONObject json = object.optJSONObject("user");
        // Every later optString on the empty object returns an empty string, so the name falls
        // through to empty rather than failing.
        if (json == null) json = new JSONObject();
        GlideUtil.loadThumbnail(target, json.optString("logoLink"), R.drawable.bg_photo_empty, holder.avatarIv, true);
        String remark = object.optString("remark");
        if(ValidateUtils.isEmpty(remark)) {
            remark = json.optString("name");
            if(ValidateUtils.isEmpty(remark)) remark = json.optString("nickName");
        }
        holder.nameTv.setText(remark);
        return convertView;
    }

    /**
     * Holds the views found at inflation so recycled rows skip lookups; arrowTv is looked up but
     * never set here.
     */
    class SearchHolder {
        View layoutView;
        ImageView avatarIv;
        TextView nameTv;
        TextView arrowTv;
    }
}
