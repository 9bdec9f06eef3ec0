/*
 * Binds each JSON clinic in the adapter's list to a recycled row that shows the clinic name,
 * founder team and hospital, tag names and a cover image. Each row keeps a ClinicItemHolder in its
 * view tag, so later binds skip the view lookups. Item and attention clicks carry the row position
 * as the view tag and pass through ClickGuard. Item clicks then go to onItemClickListener, and
 * attention clicks go to the ResultCallback along with the current mode. Call setArrow and setMode
 * before the list draws, since getView reads them on every bind.
 */
package com.dorvavan.common.module.adpter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvavan.common.adpter.DorvavanBaseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppResourceIds;
import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.GlideUtil;
import unnamed.ResultCallback;

/**
 * 诊所列表Adapter
 * 
 */
public class ClinicListAdapter extends DorvavanBaseAdapter<JSONObject>{
	
	//是否显示右边的箭头
    private boolean isArrow = false;
    /**
     * Only mode 1 is acted on here: it shows the follow toggle icon, and the value is passed back
     * through the callback on click.
     */
    private int mode;
    private ResultCallback callback;

	public ClinicListAdapter(Activity activity, Object target) {
		super(activity, target);
	}

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	
    	ClinicItemHolder itemHolder;
    	
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(  AppResourceIds.Layout.v_clinic_items, null);
		
			itemHolder = new ClinicItemHolder();
			
			itemHolder.groupNameTv    = (TextView) convertView.findViewById(AppResourceIds.Id.clinic_group_name_tv);
			itemHolder.itemLayout     = convertView.findViewById(AppResourceIds.Id.clinic_item_layout_ll);
			itemHolder.coverIv       = (ImageView) convertView.findViewById(AppResourceIds.Id.clinic_item_cover_iv);
			itemHolder.nameTv        = (TextView) convertView.findViewById(AppResourceIds.Id.clinic_item_name_tv);
			itemHolder.creatorTv     = (TextView) convertView.findViewById(AppResourceIds.Id.clinic_item_creator_tv);
			itemHolder.hospitalizeTv = (TextView) convertView.findViewById(AppResourceIds.Id.clinic_item_hospitalize_tv);
			itemHolder.proficiencyTv = (TextView) convertView.findViewById(AppResourceIds.Id.clinic_item_proficiency_tv);
			itemHolder.arrowIv       = (ImageView) convertView.findViewById(AppResourceIds.Id.clinic_item_arrow_iv);
			itemHolder.attentionIv   = (ImageView) convertView.findViewById(AppResourceIds.Id.clinic_item_attention_iv);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ClinicItemHolder) convertView.getTag();
		}

		// Set on every bind, because a recycled row may still carry the other state.
		if (isArrow) {
			itemHolder.arrowIv.setVisibility(View.VISIBLE);
		} else {
			itemHolder.arrowIv.setVisibility(View.GONE);
		}

		JSONObject clinic = list.get(position);

		itemHolder.nameTv.setText(clinic.optString("name"));
			
		JSONObject founderJObj = clinic.optJSONObject("founder");
		
		// Stays empty when the clinic has no founder object, so a recycled row does not keep the
		// previous clinic's text.
		String creator = "";
		String hospitalizeName = "";
		if (founderJObj != null) {
			// The team label is the founder's name with the suffix appended, e.g. a founder named
			// A gives "A团队".
			creator = founderJObj.optString("name") + "团队";
			hospitalizeName = founderJObj.optString("hospitalName");
		}
		
		itemHolder.creatorTv.setText(creator);
		itemHolder.hospitalizeTv.setText(hospitalizeName);
		
		JSONArray tagJAry = clinic.optJSONArray("tagList");
		
		// Each tag name is followed by a space, so tags A and B give "A B ". That text fills the
		// placeholder of the HTML string resource before Html.fromHtml renders it.
		StringBuffer proficiency = new StringBuffer();
		
		if (tagJAry != null) {
			for (int i = 0; i < tagJAry.length(); i++) {
				
				proficiency.append(tagJAry.optJSONObject(i).optString("name")).append(" ");
			}
		}
		
		itemHolder.proficiencyTv.setText(Html.fromHtml(String.format(AppUtils.getString(AppResourceIds.Strings.str_proficiency_html), proficiency.toString())));

		// itemOnClickListener reads this position tag back to report which row was tapped.
		itemHolder.itemLayout.setTag(position);
		itemHolder.itemLayout.setOnClickListener(itemOnClickListener);
        GlideUtil.loadImage(target, clinic.optString("coverPicLink"), itemHolder.coverIv);
        
        if (mode == 1) {

			int storeStatus = clinic.optInt("storeStatus");  
			itemHolder.attentionIv.setVisibility(View.VISIBLE);  
			itemHolder.attentionIv.setTag(position);
			itemHolder.attentionIv.setOnClickListener(attentionClickListener);

			int resId = AppResourceIds.Drawable.btn_add_dongtai;  
			// storeStatus 1 switches to the remove icon; any other value, including a missing
			// field read as 0, keeps the add icon.
			if (storeStatus == 1) {

				resId = AppResourceIds.Drawable.btn_jian_dongtai;  
			}

			itemHolder.attentionIv.setImageResource(resId);
		}
        
		return convertView;
	}

    private OnClickListener attentionClickListener = new OnClickListener() {  

		@Override  
		public void onClick(View v) {  

			if (ClickGuard.isClickAllowed()) {

				// The position comes from the tag set in getView. mode is read at click time, so a
				// later setMode changes what the callback receives.
				int position = (Integer) v.getTag();
				
				if(callback != null){
					callback.onResult(mode, v,position);
				}
			}
		}  
	};  
    
	private OnClickListener itemOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			
			if (ClickGuard.isClickAllowed()) {
				
				int position = (Integer) view.getTag();
				
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(view,position);
				}
			}
		}
	};

	public void setArrow(boolean isArrow) {

		this.isArrow = isArrow;
		
	}
    
    public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

	class ClinicItemHolder{

		View   itemLayout;
		TextView groupNameTv;
		ImageView coverIv;
		
		TextView  nameTv;
		TextView  creatorTv;
		ImageView arrowIv;
		TextView  hospitalizeTv;
		TextView  proficiencyTv;
		ImageView attentionIv;
	}
}
