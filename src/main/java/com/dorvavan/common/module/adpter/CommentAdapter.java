/*
 * Renders each comment JSON as a row with its author, content, time, praise count and reply count,
 * and inflates the comment's replies into a nested LinearLayout. getView uses the constructor's
 * type and the comment's "split" flag to decide which separator or empty-reply views show. It also
 * tags the reply button with the comment id and display name. Praise requests go through
 * ApiRequests2, and the result is written back into the same JSONObject before the list redraws.
 * Callers set the reply click and child long-click listeners before the list draws; those
 * listeners read the tags set here. getItemPositionById and dealChildComment let a caller find a
 * comment and prepend a new reply to it.
 */
package com.dorvavan.common.module.adpter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.dorvavan.common.adpter.DorvavanBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequests2;
import unnamed.AppResourceIds;
import unnamed.AppUtils;
import unnamed.DateUtil;
import unnamed.GlideUtil;
import unnamed.LoginCallback;
import unnamed.LoginChecker;
import unnamed.ValidateUtils;

/**
 * 评论适配器
 * 
 */
public class CommentAdapter extends DorvavanBaseAdapter<JSONObject>{
	
	/**
	 * Layout variant chosen by the caller: 6 hides the split layout and allows the no-reply hint,
	 * while any other value shows the separators instead.
	 */
	private int type;

	public CommentAdapter(Activity activity, Object target,int type) {
		super(activity, target);
		this.type = type;
	}

    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
    	
    	// Declared final so the praise listener can update this exact object after the request
    	// returns.
    	final JSONObject comment = list.get(position);
    	final int commentId = comment.optInt("id");
    	
    	CommentHolder holder;
    	
		if (convertView == null) {
			
			holder = new CommentHolder();

			convertView     = LayoutInflater.from(mActivity).inflate(AppResourceIds.Layout.v_comment_item, null);
			
			holder.avatarIv    = (ImageView) convertView.findViewById(AppResourceIds.Id.avatar_iv);
			holder.nameTv      = (TextView)  convertView.findViewById(AppResourceIds.Id.name_tv);
			holder.contentTv   = (TextView)  convertView.findViewById(AppResourceIds.Id.content_tv);
			holder.timeTv      = (TextView)  convertView.findViewById(AppResourceIds.Id.time_tv);
			holder.praiseTv    = (TextView)  convertView.findViewById(AppResourceIds.Id.praise_tv);
			holder.replyTv     = (TextView)  convertView.findViewById(AppResourceIds.Id.reply_tv);
			holder.splitLayout = convertView.findViewById(AppResourceIds.Id.comment_split_layout_rl);
			holder.noReplyLayout = convertView.findViewById(AppResourceIds.Id.comment_noreplay_rl);
			holder.newDataSplitLayout = convertView.findViewById(AppResourceIds.Id.comment_new_data_split_layout_rl);
			holder.dividerV = convertView.findViewById(AppResourceIds.Id.comment_divider_v);

			holder.childListLl = (LinearLayout) convertView.findViewById(AppResourceIds.Id.comment_child_list_ll);
			
			convertView.setTag(holder);
		} else {
			
			holder = (CommentHolder) convertView.getTag();
		}

		// Reset on each bind because a recycled row may have it visible; only the non-6 branch
		// with split not equal to 1 turns it back on.
		holder.dividerV.setVisibility(View.GONE);

		JSONArray commentList = comment.optJSONArray("commentList");
		
		JSONObject userJObj = comment.optJSONObject("user");
		
		String name = "";
		if (userJObj != null) {
			
			// The display name prefers "name" and falls back to "nickName" when "name" is empty.
			if (ValidateUtils.isEmpty(userJObj.optString("name"))) {
				
				name = userJObj.optString("nickName");
			} else {
				
				name = userJObj.optString("name");
			}
			
			final int status = userJObj.optInt("status");
			int doctorFlag = userJObj.optInt("doctorFlag");
			
			// When status is 3 and doctorFlag is 1, "name" is used even if it is empty, overriding
			// the nickname fallback.
			if (status == 3 && doctorFlag == 1) {
				name = userJObj.optString("name");
			}
			
			GlideUtil.loadThumbnail(target, userJObj.optString("logoLink"), AppResourceIds.Drawable.bg_photo_empty, holder.avatarIv, true);
			
			holder.avatarIv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (status == 3) {
					}
				}
			});
			
		} else {
			
			// Without a user object, the avatar and its click handler are cleared so a recycled
			// row does not show the previous author.
			holder.avatarIv.setImageResource(AppResourceIds.Drawable.bg_photo_empty);
			holder.avatarIv.setOnClickListener(null);
		}

		holder.nameTv.setText(name);

		if (commentList != null && commentList.length() > 0) {

			// For example, three replies show "回复(3)" in the active colour, while zero replies
			// show a grey "回复(0)" with the no-reply hint.
			holder.replyTv.setText("回复("+commentList.length()+")");
			holder.replyTv.setTextColor(AppUtils.getColor(AppResourceIds.Color._0ec5ba));
			holder.noReplyLayout.setVisibility(View.GONE);
			
			holder.childListLl.setVisibility(View.VISIBLE);
			
			initCommentChildList(commentId,commentList,holder.childListLl);
		} else {
			
			holder.replyTv.setText("回复(0)");
			holder.replyTv.setTextColor(AppUtils.getColor(AppResourceIds.Color._d0d0d0));
			holder.noReplyLayout.setVisibility(View.VISIBLE);
			holder.childListLl.setVisibility(View.GONE);
		}
		
		// Must run after the reply block, because for types other than 6 it hides noReplyLayout
		// even when the reply block just showed it.
		if (type == 6) {
			holder.splitLayout.setVisibility(View.GONE);
		} else {
			holder.splitLayout.setVisibility(View.VISIBLE);
			holder.noReplyLayout.setVisibility(View.GONE);
			
			if (comment.optInt("split") == 1) {
				holder.newDataSplitLayout.setVisibility(View.VISIBLE);
			} else {
				holder.dividerV.setVisibility(View.VISIBLE);
				holder.newDataSplitLayout.setVisibility(View.GONE);
			}
		}

		// These two keyed tags tell the reply listener which comment is being answered and whose
		// name to show.
		holder.replyTv.setTag(AppResourceIds.Id.tag_first, commentId);
		holder.replyTv.setTag(AppResourceIds.Id.tag_second, name);
		
		holder.contentTv.setText(comment.optString("content"));
		holder.timeTv.setText(DateUtil.formatShortDateTime(comment.optLong("createTime")));

		holder.praiseTv.setText("赞(" + comment.optInt("praiseCount") + ")");
		
		if (comment.optInt("praiseStatus") == 0) {
			holder.praiseTv.setTextColor(AppUtils.getColor(AppResourceIds.Color._d0d0d0));
		} else {
			holder.praiseTv.setTextColor(AppUtils.getColor(AppResourceIds.Color._0ec5ba));
		}
		
		holder.replyTv.setOnClickListener(replayOnClinicListener);
		holder.praiseTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Only a logged-in user can praise, and only while praiseStatus is 0, so a comment
				// that is already praised sends no request.
				if(LoginChecker.checkLogin(mActivity) && comment.optInt("praiseStatus") == 0){
					
					ApiRequests2.addCommentPraise(mActivity, commentId, 
							
					new LoginCallback(mActivity){
						
						@Override
						public void onSuccess(Response response,
								JSONObject result) {
							
							int resCode = result.optInt("resCode");
							
							if (resCode == 0) {
								
								try {
									
									// Updates the row's JSON in place, e.g. a count of 4 becomes 5
									// with status 1, and notifyDataSetChanged then redraws the row
									// with the new text and colour.
									comment.put("praiseStatus", 1);
									comment.put("praiseCount", comment.optInt("praiseCount")+1);
									
									notifyDataSetChanged();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								
								// A nonzero resCode is handed to the callback's handleStatus along
								// with the server message.
								handleStatus(resCode, result.optString("resMsg"));
							}
							
						};
					});
				}
			}
		});
		
		return convertView;
	}
    
    /**
     * Rebuilds the nested reply rows from scratch on every bind and inflates a new view for each
     * reply. Old child views are removed first, since a recycled holder still holds the previous
     * comment's replies.
     */
    private void initCommentChildList(final int commentId,JSONArray list,LinearLayout childList) {
    	
    	childList.removeAllViews();
    	
    	for (int i = 0; i < list.length(); i++) {
    		
    		final JSONObject jsonObject = list.optJSONObject(i);
    		
    		JSONObject userJObj = jsonObject.optJSONObject("user");
    		
    		JSONObject myClinicJObj =  jsonObject.optJSONObject("myClinic");
    		
    		View itemView = LayoutInflater.from(mActivity).inflate(AppResourceIds.Layout.v_comment_child_item, null);
    		
    		// status and doctorFlag are read from the reply object itself, not from its user. When
    		// both match, the reply's own "name" replaces the user's name.
    		int status = jsonObject.optInt("status");
    		int doctorFlag = jsonObject.optInt("doctorFlag");
    		
    		String name = "";
    		if (userJObj != null && ValidateUtils.isEmpty(userJObj.optString("name"))) {
				
				name = userJObj.optString("nickName");
			} else if (userJObj != null) {
				
				name = userJObj.optString("name");
			}
    		
    		if (status == 3 && doctorFlag == 1) {
    			name = jsonObject.optString("name");
			}
    		
			TextView nameTv = (TextView) itemView.findViewById(AppResourceIds.Id.name_tv);
			nameTv.setText(name);
			
			if (myClinicJObj != null) {
				
				TextView clinicTv = (TextView) itemView.findViewById(AppResourceIds.Id.clinic_tv);
				clinicTv.setText(myClinicJObj.optString("name"));
			}
			
			ImageView avatarIv = (ImageView) itemView.findViewById(AppResourceIds.Id.avatar_iv);
			
			// A missing user passes an empty link, so the placeholder drawable shows.
			GlideUtil.loadThumbnail(target, userJObj == null ? "" : userJObj.optString("logoLink"), AppResourceIds.Drawable.bg_photo_empty, avatarIv, true);

			TextView contentTv = (TextView) itemView.findViewById(AppResourceIds.Id.content_tv);
			contentTv.setText(jsonObject.optString("content"));
			
			TextView timeTv = (TextView) itemView.findViewById(AppResourceIds.Id.time_tv);
			timeTv.setText(DateUtil.formatShortDateTime(jsonObject.optLong("createTime")));
			
			// Each child row is tagged with the parent comment id and the reply's index, so the
			// long-click listener can locate the reply in the parent's commentList.
			itemView.findViewById(AppResourceIds.Id.comment_child_item_ll).setTag(AppResourceIds.Id.tag_first, commentId);
			itemView.findViewById(AppResourceIds.Id.comment_child_item_ll).setTag(AppResourceIds.Id.tag_second, i);
			itemView.findViewById(AppResourceIds.Id.comment_child_item_ll).setOnLongClickListener(childOnLongClickListener);
			
			childList.addView(itemView);
		}
	}
    
    private OnClickListener replayOnClinicListener;
    private OnLongClickListener childOnLongClickListener;
    
    /**
     * Returns every list index whose "id" matches, in order. The list is empty if nothing matches,
     * and has more than one entry if the id repeats.
     */
    public List<Integer> getItemPositionById(int itemId) {
    	
    	List<Integer> positions = new ArrayList<Integer>();
    	
		for (int i = 0; i < list.size(); i++) {
			
			if (itemId == list.get(i).optInt("id")) {
				positions.add(i);
			}
		}
		
		return positions;
	}

	/**
	 * Prepends the reply so the newest comes first: an existing [a, b] becomes [comment, a, b],
	 * and a comment without a commentList gets [comment]. Only the data changes; the row shows the
	 * new reply after notifyDataSetChanged runs.
	 */
	public void dealChildComment(int position,JSONObject comment) {
		
		try {
			JSONObject commentJObj = list.get(position);
			JSONArray  commentList = new JSONArray();
			commentList.put(0,comment);
			
			if (commentJObj.has("commentList")) {
				
				JSONArray  commentAry = commentJObj.optJSONArray("commentList");
				
				for (int i = 0; i < commentAry.length(); i++) {
					commentList.put(i+1,commentAry.optJSONObject(i));
				}
			}
			
			commentJObj.put("commentList", commentList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setReplayOnClinicListener(OnClickListener replayOnClinicListener) {
		this.replayOnClinicListener = replayOnClinicListener;
	}
	
	
	public void setChildOnLongClickListener(OnLongClickListener childOnLongClickListener) {
		this.childOnLongClickListener = childOnLongClickListener;
	}


	class CommentHolder{

		ImageView avatarIv;
		TextView nameTv;
		TextView contentTv;
		TextView timeTv;
		TextView praiseTv;
		TextView replyTv;
		View splitLayout;
		View noReplyLayout;
		View newDataSplitLayout;
		View dividerV;
		
		LinearLayout childListLl;
	}
}
