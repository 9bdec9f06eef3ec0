/*
 * Renders system conversation messages whose body content is a JSON object with "title", "time"
 * and "content" fields. The first row gets a dp10 top margin, while every other row has its margin
 * reset to 0 because row views are recycled. Each row shows AppConfig.servicePhone, and tapping it
 * opens the dialer with that number.
 */
package com.dorvavan.common.module.adpter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.YWMessage;
import com.dorvavan.common.adpter.DorvavanBaseAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppResourceIds;
import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.DateUtil;
import unnamed.ValidateUtils;

public class SystemConversationAdapter extends DorvavanBaseAdapter<YWMessage> {
	
	/**
	 * Passes this adapter's class as the base adapter's target argument.
	 */
	public SystemConversationAdapter(Activity mActivity) {
		super(mActivity, SystemConversationAdapter.class);
	}

	@Override
	public View getView(int positon, View convertView, ViewGroup parent) {
		YWMessage m = list.get(positon);
		ConversationViewHolder holder;
		if (convertView == null) {
			holder = new ConversationViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(
					AppResourceIds.Layout.v_system_conversation_item, null);
			holder.title = (TextView) convertView
					.findViewById(AppResourceIds.Id.system_conversation_title_tv);
			holder.time = (TextView) convertView
					.findViewById(AppResourceIds.Id.system_conversation_time_tv);
			holder.content = (TextView) convertView
					.findViewById(AppResourceIds.Id.system_conversation_content_tv);
			holder.hint = (TextView) convertView
					.findViewById(AppResourceIds.Id.system_conversation_hint_tv);
			holder.phone = (TextView) convertView
					.findViewById(AppResourceIds.Id.system_conversation_phone_tv);
			holder.itemLayout = convertView.findViewById(AppResourceIds.Id.system_item_layout);
			convertView.setTag(holder);
		} else {
			holder = (ConversationViewHolder) convertView.getTag();
		}
		// The cast requires that itemLayout sits inside a LinearLayout.
		android.widget.LinearLayout.LayoutParams layoutParams =  (android.widget.LinearLayout.LayoutParams) holder.itemLayout.getLayoutParams();
		// Resetting the margin first clears the extra margin a recycled view may carry over from
		// position 0.
		layoutParams.topMargin = 0;
		if (positon == 0) {
			layoutParams.topMargin = AppUtils.getDimen(AppResourceIds.Dimen.dp10);
		}
		
		// If the content is not valid JSON, these values stay null, so the three text views are
		// cleared instead of keeping a recycled row's text.
		String title = null;
		String time = null;
		String text = null;
		String content = m.getMessageBody().getContent();
		holder.itemLayout.setTag(content);
		try {
			JSONObject data = new JSONObject(content);
			title = data.optString("title");
			time = DateUtil.formatDateMinute(data.optLong("time"));
			text = data.optString("content");
		} catch (JSONException e) {

		}
		holder.content.setText(text);
		holder.title.setText(title);
		holder.time.setText(time);
		holder.phone.setText(AppConfig.servicePhone);
		// The same shared listener handles every row, because the number comes from AppConfig and
		// not from the row.
		holder.phone.setOnClickListener(clickListener);
		return convertView;
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The dialer opens only when ClickGuard allows the click and a service number is
			// configured.
			if (ClickGuard.isClickAllowed() && !ValidateUtils.isEmpty(AppConfig.servicePhone)) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + AppConfig.servicePhone));
				mActivity.startActivity(intent);
			}
		}
	};

	class ConversationViewHolder {
		View itemLayout;
		TextView title;
		TextView time;
		TextView content;
		TextView phone;
		TextView hint;
	}

	/**
	 * Overrides the base adapter's hook to return 0.
	 */
	@Override
	protected int getDefaultRes() {
		return 0;
	}
}
