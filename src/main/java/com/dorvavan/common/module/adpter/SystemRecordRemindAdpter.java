/*
 * Binds reminder JSON objects into rows with a title (a placeholder when the title is empty), a
 * picture indicator, content text clipped to 5 lines with an expand/collapse toggle, a creator
 * name and avatar taken from "fromUser" or "fromClinic", and a creation date. The expanded state
 * is kept in showMoreList by record id, so it survives row recycling. Tapping the creator launches
 * ChatOrderLauncher for a qualifying user, or else for the clinic.
 */
package com.dorvavan.common.module.adpter;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvavan.common.DorvavanApp;
import com.dorvavan.common.adpter.DorvavanBaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppResourceIds;
import unnamed.AppUtils;
import unnamed.ChatOrderLauncher;
import unnamed.ClickGuard;
import unnamed.DateUtil;
import unnamed.GlideUtil;
import unnamed.ValidateUtils;

public class SystemRecordRemindAdpter extends DorvavanBaseAdapter<JSONObject> {
	/**
	 * Record ids of expanded items, stored as strings; contains and remove compare strings, so id
	 * 42 is stored as "42".
	 */
	private ArrayList<String> showMoreList = new ArrayList<String>();

	/**
	 * Available text width, used to measure whether the content overflows: the screen width minus
	 * dp30.
	 */
	private int itemTextWidth;
	
	public SystemRecordRemindAdpter(Activity mActivity, Object target) {
		super(mActivity, target);
		itemTextWidth = DorvavanApp.dm.widthPixels - AppUtils.getDimen(AppResourceIds.Dimen.dp30);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RemindViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					AppResourceIds.Layout.v_record_remind_item, null);
			holder = new RemindViewHolder();
			holder.existPic = (ImageView) convertView.findViewById(AppResourceIds.Id.remind_exist_pic_iv);
			holder.title = (TextView) convertView.findViewById(AppResourceIds.Id.remind_title_tv);
			holder.content = (TextView) convertView.findViewById(AppResourceIds.Id.remind_content_tv);
			holder.contentMore = (TextView) convertView.findViewById(AppResourceIds.Id.remind_content_more_tv);
			holder.creatorLayout = convertView.findViewById(AppResourceIds.Id.remind_creator_layout_ll);
			holder.creatorAvatar = (ImageView) convertView.findViewById(AppResourceIds.Id.remind_creator_avatar_iv);
			holder.creatorName = (TextView) convertView.findViewById(AppResourceIds.Id.remind_creator_name_tv);
			holder.timer = (TextView) convertView.findViewById(AppResourceIds.Id.remind_timer_tv);
			
			convertView.setTag(holder);
		} else {
			holder = (RemindViewHolder) convertView.getTag();
		}
		
		JSONObject data = list.get(position);
		int id = data.optInt("id");
		String title = data.optString("title");
		title = ValidateUtils.isEmpty(title) ? "暂无标题" : title;
		holder.title.setText(title);
		
		JSONArray picList = data.optJSONArray("picList");
		holder.existPic.setVisibility(picList != null && picList.length() > 0 ? View.VISIBLE : View.GONE);
		
		
		String content = data.optString("content");
		// Restores the expanded state for this id, because the recycled TextView may still have
		// another row's max-line setting.
		if (showMoreList.contains(id + "")) {
			holder.content.setMaxLines(Integer.MAX_VALUE);
			holder.contentMore.setVisibility(View.VISIBLE);
			holder.contentMore.setText("收起");
		} else {
			holder.content.setMaxLines(5);
			holder.contentMore.setText("查看全文");
			holder.contentMore.setVisibility(View.GONE);
		}
		
		// The toggle's final visibility is set here, after the branch above: it is shown only when
		// ValidateUtils.exceedsLines reports true for this content at itemTextWidth.
		boolean exceedMaxLine = ValidateUtils.exceedsLines(content, holder.content, itemTextWidth);
		holder.contentMore.setVisibility(exceedMaxLine ? View.VISIBLE : View.GONE);
		
		holder.content.setText(content);
		// moreTextClickListener reads this record id to update showMoreList.
		holder.contentMore.setTag(id);
		holder.contentMore.setOnClickListener(moreTextClickListener);
		
		JSONObject userObj = data.optJSONObject("fromUser");
		JSONObject clinicObj = data.optJSONObject("fromClinic");
		String name = "";
		String avatar = "";
		// The clinic is used only when there is no user object; for a user, "name" is used and
		// falls back to "nickName" when empty.
		if (userObj == null && clinicObj != null) {
			name = clinicObj.optString("name");
			avatar = clinicObj.optString("coverPicLink");
		} else if (userObj != null) {
			name = ValidateUtils.isEmpty(userObj.optString("name")) ? userObj.optString("nickName") : userObj.optString("name");
			avatar = userObj.optString("logoLink");
		}
		holder.creatorName.setText(name);
		holder.timer.setText(DateUtil.formatDate(data.optLong("createTime")));
		holder.creatorLayout.setOnClickListener(userClickListener);
		// The position tag lets userClickListener find the row's JSON again in the list.
		holder.creatorLayout.setTag(position);
		
		GlideUtil.loadThumbnail(target, avatar, AppResourceIds.Drawable.bg_photo_empty, holder.creatorAvatar, true);
		return convertView;
	}
	
	private View.OnClickListener userClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int position = (int) v.getTag();
			if (!ClickGuard.isClickAllowed()) {
				return;
			}
			JSONObject jObj = list.get(position);
			JSONObject userObj = jObj.optJSONObject("fromUser");
			JSONObject clinicObj = jObj.optJSONObject("fromClinic");
			// A user with doctorFlag 1 and status 3 launches with false and the user id.
			// Otherwise, a present clinic launches with true and the clinic id. If neither
			// applies, nothing happens.
			if (userObj != null && userObj.optInt("doctorFlag") == 1 && userObj.optInt("status") == 3) {
				ChatOrderLauncher.launch(mActivity, false, userObj.optString("id"));
			} else if (clinicObj != null) {
				ChatOrderLauncher.launch(mActivity, true, clinicObj.optString("id"));
			}
		}
	};
	
	private View.OnClickListener moreTextClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			int id = (int) view.getTag();
			if (!ClickGuard.isClickAllowed()) {
				return;
			}
			// This finds the content view through the toggle's parent, so both views must share
			// the same direct parent.
			TextView textView = (TextView)((View)(view.getParent())).findViewById(AppResourceIds.Id.remind_content_tv);
			
			int currentLines = textView.getLineCount();  
			int maxLines;  
		     // From API 16 on, getMaxLines reports the current limit. On older versions the line
		     // count is used instead, so a collapsed view (5 lines or fewer) expands and an
		     // expanded view with 8 lines collapses.
		     if(Build.VERSION.SDK_INT>15)
		     {  
		     maxLines = textView.getMaxLines();  
		     }  
		      else   
		      {  
		    	  maxLines = currentLines;  
		      } 
			// An expanded view reports Integer.MAX_VALUE and collapses to 5. A collapsed view
			// reports 5 and expands.
			if (maxLines > 5) {
				textView.setMaxLines(5);
				((TextView)view).setText("查看全文");
				// Keeping showMoreList in step with the toggle lets getView restore the same state
				// when the row is recycled.
				showMoreList.remove(id + "");
				textView.invalidate();
			} else {
				textView.setMaxLines(Integer.MAX_VALUE);
				((TextView)view).setText("收起    ");
				showMoreList.add(id + "");
				textView.invalidate();
			}
		}
	};

	class RemindViewHolder {
		TextView title;
		TextView content;
		TextView contentMore;
		ImageView existPic;
		View creatorLayout;
		ImageView creatorAvatar;
		TextView creatorName;
		TextView timer;
	}
}
