/*
 * Binds record JSON objects into list rows showing title, patient name, gender and age, condition
 * text, creation time and a completeness percentage. When "picList" has entries, a cover thumbnail
 * is shown, and tapping it rebuilds the link list from JSON kept in the view tag and opens an
 * image preview. In mode 1, tapping the edit area opens RecordViewActivity with the record id and
 * the mode. A status badge marks the record whose id equals rid, and otherwise any record whose
 * deleteFlag is 1.
 */
package com.dorvavan.common.module.adpter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvavan.common.DorvavanApp;
import com.dorvavan.common.adpter.DorvavanBaseAdapter;
import com.dorvavan.common.module.activity.record.RecordViewActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppResourceIds;
import unnamed.DateUtil;
import unnamed.DialogUtil;
import unnamed.GlideUtil;

// TODO 重构
public class RecordListAdapter extends DorvavanBaseAdapter<JSONObject> {
	/**
	 * Half the screen width in pixels, used to cap the width of the name view so that gender and
	 * age stay visible (for example, 1080 px becomes 540).
	 */
	private int contentMaxWidth;
	/**
	 * When the mode is 1, the edit icon and click target are enabled, and the mode is forwarded as
	 * "enterMode" when the record opens.
	 */
	private int mode;
	/**
	 * Id of the record to badge as linked; a value of 0 or less disables that badge.
	 */
	private int rid;
	
	public RecordListAdapter(Activity mActivity, Object target, int mode, int rid) {
		super(mActivity, target);
		this.mode = mode;
		this.rid = rid;
		contentMaxWidth = (int) (DorvavanApp.dm.widthPixels * 0.5);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RecordViewHolder holder;
		// Inflates and caches child views only for new rows; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(
					AppResourceIds.Layout.v_record_list_item, null);
			holder = new RecordViewHolder();
			
			holder.title = (TextView) convertView.findViewById(AppResourceIds.Id.record_title_tv);
			
			holder.userName = (TextView) convertView.findViewById(AppResourceIds.Id.record_user_name_tv);
			holder.userSex = (TextView) convertView.findViewById(AppResourceIds.Id.record_user_sex_tv);
			holder.userAge = (TextView) convertView.findViewById(AppResourceIds.Id.record_user_age_tv);
			
			holder.coverLayout= convertView.findViewById(AppResourceIds.Id.record_cover_layout_rl);
			holder.coverImage = (ImageView) convertView.findViewById(AppResourceIds.Id.record_cover_iv);
			holder.coverNumber = (TextView) convertView.findViewById(AppResourceIds.Id.record_cover_number_tv);
			
			holder.content = (TextView) convertView.findViewById(AppResourceIds.Id.record_content_tv);
			holder.time = (TextView) convertView.findViewById(AppResourceIds.Id.record_time_tv);
			
			holder.editLayout = convertView.findViewById(AppResourceIds.Id.record_edit_layout_ll);
			holder.integrity = (TextView) convertView.findViewById(AppResourceIds.Id.record_integrity_tv);
			holder.editIcon = convertView.findViewById(AppResourceIds.Id.record_edit_iv);
			holder.statusIcon = (ImageView) convertView.findViewById(AppResourceIds.Id.record_status_iv);

			convertView.setTag(holder);
		} else {
			holder = (RecordViewHolder) convertView.getTag();
		}
		JSONObject data = list.get(position);
		int id = data.optInt("id");
		holder.title.setText(data.optString("title"));
		holder.userName.setMaxWidth(contentMaxWidth);
		holder.userName.setText(data.optString("name"));
		// A gender of 0 (which is also the default when the key is missing) shows the female
		// label, and any other value shows the male label.
		holder.userSex.setText(data.optInt("gender") == 0 ? "女" : "男");
		holder.userAge.setText(data.optString("age") + "岁");
		holder.content.setText(data.optString("patientCondition"));
		holder.time.setText(DateUtil.formatDate(data.optLong("createTime")) + "  创建");
		holder.integrity.setText("完整度" + data.optInt("complete") + "%");
		
		// The JSON array is serialized into the cover's tag, so the click listener can rebuild
		// every link without needing the row position.
		final JSONArray picList = data.optJSONArray("picList");
		if (picList != null && picList.length() > 0) {
			holder.coverLayout.setVisibility(View.VISIBLE);
			holder.coverLayout.setTag(picList.toString());
			holder.coverLayout.setOnClickListener(imgOnClickListener);
			holder.coverNumber.setText(String.valueOf(picList.length()));
			// Only the first picture's "link" is used as the cover; the count view shows how many
			// pictures there are in total.
			GlideUtil.loadImage(target, picList.optJSONObject(0).optString("link"), holder.coverImage);
		} else {
			holder.coverLayout.setVisibility(View.GONE);
		}
		
		if (mode == 1) {
			holder.editIcon.setVisibility(View.VISIBLE);
			// The position stored here is read back by editOnClickListener to find the record that
			// was tapped.
			holder.editLayout.setTag(position);
			holder.editLayout.setOnClickListener(editOnClickListener);
		}
		
		// 已关联状态优先于已删除状态显示
		int resId = 0;
		int deleteFlag = data.optInt("deleteFlag");
		// The rid > 0 check stops records with no "id" (where optInt gives 0) from matching an rid
		// of 0.
		if (rid > 0 && rid == id) {
			resId = AppResourceIds.Drawable.bg_yiguanlian_tip;
		} else if (deleteFlag == 1) {
			resId = AppResourceIds.Drawable.bg_yishanchu_tip;
		}
		// A resId of 0 means no badge applies, so the icon is hidden.
		if (resId > 0) {
			holder.statusIcon.setVisibility(View.VISIBLE);
			holder.statusIcon.setImageResource(resId);
		} else {
			holder.statusIcon.setVisibility(View.GONE);
		}
		return convertView;
	}

	private View.OnClickListener imgOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String picStr = (String) v.getTag();
			// If the tag string does not parse, the exception is swallowed and the tap does
			// nothing.
			try {
				JSONArray picList = new JSONArray(picStr);
				ArrayList<String> links = new ArrayList<String>();
				for (int i = 0; i < picList.length(); i++) {
					links.add(picList.optJSONObject(i).optString("link"));
				}
				DialogUtil.showImagePreview(mActivity, 0, links);
			} catch (JSONException e) {
			}
		}
	};
	
	private View.OnClickListener editOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int pos = (int)v.getTag();
			// This local rid shadows the field and holds the tapped record's own id, not the
			// linked record id.
			final int rid = getItem(pos).optInt("id");
			Intent intent = new Intent(mActivity, RecordViewActivity.class);
			intent.putExtra("id", rid);
			intent.putExtra("enterMode", mode);
			mActivity.startActivity(intent);
		}
	};

	class RecordViewHolder {
		TextView title;
		TextView userName;
		TextView userSex;
		TextView userAge;
		View coverLayout;
		ImageView coverImage;
		TextView coverNumber;
		TextView content;
		TextView time;
		View editLayout;
		TextView integrity;
		View editIcon;
		ImageView statusIcon;
	}
}
