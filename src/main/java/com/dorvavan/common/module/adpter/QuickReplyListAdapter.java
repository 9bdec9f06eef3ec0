/*
 * Shows quick-reply templates as rows with a title, content, an optional cover thumbnail with the
 * picture count, and an edit button. Tapping the cover opens an image preview of all the item's
 * pictures; the picList JSON text stored in the view tag carries them to the click handler.
 * Tapping edit starts ReplyActivity for a result with request code 1, passing the item's id and
 * full JSON, so the hosting activity receives the result.
 */
package com.dorvavan.common.module.adpter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvavan.common.adpter.DorvavanBaseAdapter;
import com.dorvavan.common.module.activity.record.ReplyActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppResourceIds;
import unnamed.DialogUtil;
import unnamed.GlideUtil;
import unnamed.ValidateUtils;

public class QuickReplyListAdapter extends DorvavanBaseAdapter<JSONObject>{

	public QuickReplyListAdapter(Activity activity, Object target) {
		super(activity, target);
	}

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	
    	QuickReplyHolder holder;

		if(convertView == null){
			convertView = mActivity.getLayoutInflater().inflate( AppResourceIds.Layout.v_quick_reply_list_item, null);
		
			holder = new QuickReplyHolder();
			
			holder.coverLayout     = convertView.findViewById(AppResourceIds.Id.quick_reply_cover_layout_rl);
			holder.coverIv         = (ImageView)convertView.findViewById(AppResourceIds.Id.quick_reply_cover_iv);
			holder.coverNumberTv   = (TextView)convertView.findViewById(AppResourceIds.Id.quick_reply_cover_number_tv);
			holder.titleTv         = (TextView)convertView.findViewById(AppResourceIds.Id.quick_reply_title_tv);
			holder.contentTv       = (TextView)convertView.findViewById(AppResourceIds.Id.quick_reply_content_tv);
			holder.editIv         = convertView.findViewById(AppResourceIds.Id.quick_reply_edit_iv);
			
			convertView.setTag(holder);
		}else{
			holder = (QuickReplyHolder)convertView.getTag();
		}

		JSONObject item = list.get(position);
		
		// Hidden first, so a recycled row shows a cover only when this item qualifies.
		holder.coverLayout.setVisibility(View.GONE);
		JSONArray picLisAry  = item.optJSONArray("picList");
		
		// The cover needs a first picture with a non-empty link. The count shows all pictures,
		// e.g. three pictures show "3".
		if (picLisAry != null && picLisAry.length() > 0) {

			JSONObject coverJObj = picLisAry.optJSONObject(0);
			if (coverJObj != null) {

				String link = coverJObj.optString("link");

				if (!ValidateUtils.isEmpty(link)) {

					holder.coverLayout.setVisibility(View.VISIBLE);
					// The whole array is stored as text so imgOnClickListener can rebuild every
					// link, not just the cover's.
					holder.coverLayout.setTag(picLisAry.toString());
					holder.coverLayout.setOnClickListener(imgOnClickListener);
					holder.coverNumberTv.setText( picLisAry.length()+"");
					GlideUtil.loadImage(mActivity, link, holder.coverIv);
				}
			}
		}


		String title   = item.optString("title");
		String content = item.optString("content");

		// An empty title or content gets placeholder text instead of a blank line.
		if (ValidateUtils.isEmpty(title)) {
			
			title = "未编辑标题";
		}
		
		if (ValidateUtils.isEmpty(content)) {
			
			content = "未编辑描述";
		}
		
		holder.titleTv.setText(title);
		holder.contentTv.setText(content);
		
		int type = item.optInt("type");

		// Only type 0 items get the edit button, and the position tag lets editOnClickListener
		// find the item.
		if (type == 0) {

			holder.editIv.setVisibility(View.VISIBLE);
			holder.editIv.setOnClickListener(editOnClickListener);
			holder.editIv.setTag(position);
		} else {

			holder.editIv.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	private OnClickListener editOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {

			int position = (Integer) v.getTag();
			
			JSONObject item = list.get(position);
			
			Intent intent = new Intent(mActivity,ReplyActivity.class);
			intent.putExtra("id", item.optInt("id"));
			intent.putExtra("Json", item.toString());
			mActivity.startActivityForResult(intent, 1);
		}
	};
	
	class QuickReplyHolder{

		View coverLayout;
		ImageView coverIv;
		TextView coverNumberTv;
		TextView titleTv;
		TextView contentTv;
		View editIv;
	}
	
	private OnClickListener imgOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {

			String coverJson = (String) v.getTag();
			
			try {

				// If the tag fails to parse, the exception is ignored and no preview opens;
				// otherwise the preview starts at the first picture.
				JSONArray picList = new JSONArray(coverJson);
				
				ArrayList<String> imgUrlList = new ArrayList<String>();
				
				for (int i = 0; i < picList.length(); i++) {
					
					imgUrlList.add(picList.optJSONObject(i).optString("link"));
				}

				DialogUtil.showImagePreview(mActivity, 0, imgUrlList);
				
			} catch (JSONException e) {
			}
		}
	};

	@Override
	protected int getDefaultRes() {
		return AppResourceIds.Drawable.bg_imgdefault;
	}
}
