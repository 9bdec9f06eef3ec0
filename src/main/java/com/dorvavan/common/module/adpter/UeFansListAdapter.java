/*
 * Binds user JSON objects into contact rows, each showing a thumbnail from "logoLink" and a
 * display name. Rows are recycled through FansViewHolder. The layout and arrow views are looked up
 * and stored in the holder, but getView does not set them.
 */
package com.dorvavan.common.module.adpter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvavan.common.adpter.DorvavanBaseAdapter;

import org.json.JSONObject;

import unnamed.AppResourceIds;
import unnamed.GlideUtil;
import unnamed.ValidateUtils;

public class UeFansListAdapter extends DorvavanBaseAdapter<JSONObject> {
	
	public UeFansListAdapter(Activity mActivity, Object target) {
		super(mActivity, target);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FansViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					AppResourceIds.Layout.v_contacts_item, null);
			holder = new FansViewHolder();
			holder.layout = convertView.findViewById(AppResourceIds.Id.contacts_item_layout_ll);
			holder.avatar = (ImageView) convertView.findViewById(AppResourceIds.Id.contacts_item_avatar_iv);
			holder.name = (TextView) convertView.findViewById(AppResourceIds.Id.contacts_item_name_tv);
			holder.arrow = (TextView) convertView.findViewById(AppResourceIds.Id.contacts_item_arrow_tv);
			convertView.setTag(holder);
		} else {
			holder = (FansViewHolder) convertView.getTag();
		}
		JSONObject data = list.get(position);
		GlideUtil.loadThumbnail(target, data.optString("logoLink"), AppResourceIds.Drawable.bg_photo_empty, holder.avatar, true);
		String nickName = data.optString("name");
		// Falls back to "nickName" when "name" is empty; for example, a user with an empty "name"
		// and a nickName of "Li" shows "Li".
		nickName = ValidateUtils.isEmpty(nickName) ? data.optString("nickName") : nickName;
		holder.name.setText(nickName);
		return convertView;
	}
	
	class FansViewHolder {
		View layout;
		ImageView avatar;
		TextView name;
		TextView arrow;
	}
}
