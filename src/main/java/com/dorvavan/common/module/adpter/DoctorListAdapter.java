/*
 * Binds doctor JSON objects to recycled rows that show name, job title, department, hospital, main
 * clinic, tag names and avatar. mode picks an extra control per row: 1 shows a follow toggle that
 * reports clicks through ResultCallback, and 2 shows an authorization label depending on
 * dossierStatus. getDoctorHolder looks up the row views once; subclasses can override it together
 * with the protected flags and item listener. Clicks carry the row position in the view tag and
 * pass through ClickGuard before reaching the listener.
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
import unnamed.JsonArrayUtils;
import unnamed.ResultCallback;
import unnamed.ValidateUtils;

public class DoctorListAdapter extends DorvavanBaseAdapter<JSONObject>{

	private int mode;
	protected boolean needGroup = false;
	protected boolean isArrow = false;
	private ResultCallback callback;
	
	public DoctorListAdapter(Activity activity, Object target) {
		super(activity, target);
	}

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	
    	DoctorHolder holder;

		if(convertView == null){
			convertView = LayoutInflater.from(mActivity).inflate(  AppResourceIds.Layout.v_doctor_items, null);
		
			// Lookups happen only for a freshly inflated row, and the holder is kept in the tag
			// for reuse.
			holder = getDoctorHolder(convertView);
			
			convertView.setTag(holder);
		}else{
			holder = (DoctorHolder) convertView.getTag();
		}
		
		if (isArrow) {
			holder.arrowIv.setVisibility(View.VISIBLE); 
		} else {
			holder.arrowIv.setVisibility(View.GONE);
		}

		JSONObject doctor = list.get(position);
		JSONObject clinic = doctor.optJSONObject("doctorClinicMain");

        String name = doctor.optString("name");
		
		// Falls back to "doctorName" when "name" is empty, so either field can supply the shown
		// name.
		if (ValidateUtils.isEmpty(name)) {
			name = doctor.optString("doctorName");
		}
		
		holder.nameTv.setText(name);

		holder.positionTv.setText(doctor.optString("jobTitle"));
		holder.departmentTv.setText(doctor.optString("departmentName"));
		holder.hospitalTv.setText(doctor.optString("hospitalName"));
        String clinicName = "";
        // Without a doctorClinicMain object the clinic text is set empty rather than left stale
        // from a recycled row.
        if(clinic!=null){
            clinicName = clinic.optString("name");
        }
		holder.clinicTv.setText(clinicName);
		
		JSONArray tagJAry = doctor.optJSONArray("tagList");

        /*********************医生列表*************************/

		if (mode == 1) {
			
			int	followStatus = doctor.optInt("followStatus");
			
			int resId = AppResourceIds.Drawable.btn_add_dongtai;
			
			// Any followStatus above 0 shows the remove icon; 0 or a missing field shows the add
			// icon.
			if (followStatus > 0) {
				resId = AppResourceIds.Drawable.btn_jian_dongtai;
			}
			
			holder.attentionIv.setImageResource(resId);
			// callbackClickListener reads this position tag back to tell the callback which doctor
			// was tapped.
			holder.attentionIv.setTag(position);
			holder.attentionIv.setVisibility(View.VISIBLE);
			holder.attentionIv.setOnClickListener(callbackClickListener);
		} else if(mode == 2) {
			int	dossierStatus = doctor.optInt("dossierStatus");

			int	visibility = View.GONE;
			
			// The label appears only for dossierStatus 1; every other value hides it.
			if (dossierStatus == 1) {
				visibility = View.VISIBLE;
			}
			
			holder.authorizationTv.setVisibility(visibility);
		}

        // Fills the HTML string resource's placeholder with the tags' "name" fields joined by a
        // space, then renders the result with Html.fromHtml.
        holder.proficiencyTv.setText(Html.fromHtml(String.format(AppUtils.getString(AppResourceIds.Strings.str_proficiency_html),JsonArrayUtils.joinField(tagJAry,"name"," "))));
		holder.itemLayout.setTag(position);
		holder.itemLayout.setOnClickListener(itemOnClickListener);

		GlideUtil.loadThumbnail(target, doctor.optString("logoLink"), AppResourceIds.Drawable.bg_photo_empty, holder.avatarIv,true);

		return convertView;
	}
    
    /**
     * Protected so that a subclass using the same layout can build or extend the holder. It only
     * finds views and sets no content.
     */
    protected DoctorHolder getDoctorHolder(View convertView) {
    	
    	DoctorHolder holder = new DoctorHolder();
    	
    	holder.groupNameTv     = (TextView) convertView.findViewById(AppResourceIds.Id.doctor_group_name_tv);
		holder.itemLayout     = convertView.findViewById(AppResourceIds.Id.doctor_item_layout_ll);
		holder.chooseIv     = convertView.findViewById(AppResourceIds.Id.doctor_item_choose_iv);
    	holder.avatarIv      = (ImageView) convertView.findViewById(AppResourceIds.Id.doctor_item_avatar_iv);
        holder.nameTv      = (TextView) convertView.findViewById(AppResourceIds.Id.doctor_item_name_tv);
        holder.positionTv      = (TextView)convertView.findViewById(AppResourceIds.Id.doctor_item_position_tv);
        holder.departmentTv       = (TextView)convertView.findViewById(AppResourceIds.Id.doctor_item_department_tv);
        holder.hospitalTv      = (TextView)convertView.findViewById(AppResourceIds.Id.doctor_item_hospital_tv);
        holder.clinicTv      = (TextView)convertView.findViewById(AppResourceIds.Id.doctor_item_clinic_tv);
        holder.levelTv       = (TextView)convertView.findViewById(AppResourceIds.Id.doctor_item_leve_tv);
        holder.proficiencyTv      = (TextView)convertView.findViewById(AppResourceIds.Id.doctor_item_proficiency_tv);
		holder.arrowIv     = (ImageView) convertView.findViewById(AppResourceIds.Id.doctor_item_arrow_iv);
		holder.attentionIv 	 = (ImageView) convertView.findViewById(AppResourceIds.Id.doctor_item_attention_iv);
		holder.authorizationTv     = (TextView) convertView.findViewById(AppResourceIds.Id.doctor_item_authorization_tv);
    	
    	return holder;
    }
    
    private OnClickListener callbackClickListener = new OnClickListener() {  
		
		@Override  
		public void onClick(View view) {  
			
			if (ClickGuard.isClickAllowed()) {
				
				int position = (Integer) view.getTag();
				
				if (callback != null) {
					// mode is read at click time, so the callback sees the current mode, e.g. 1
					// for the follow toggle.
					callback.onResult(mode, view, position);
				}
			}
		}  
	};  
    
    protected OnClickListener itemOnClickListener = new OnClickListener() {
		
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
	
	public void setNeedGroup(boolean needGroup) {
		
		this.needGroup = needGroup;
	}
	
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

	/**
	 * Public, with public fields, so getDoctorHolder overrides and other outside code can reach
	 * the row's views.
	 */
	public class DoctorHolder{

		public TextView groupNameTv;
		public View itemLayout;
		public View chooseIv;
		public ImageView avatarIv;
		public TextView nameTv;
		public TextView positionTv;
		public TextView departmentTv;
		public TextView hospitalTv;
		public TextView clinicTv;
		public TextView proficiencyTv;
		public TextView levelTv;
		public ImageView arrowIv;
		public ImageView attentionIv;
		public TextView authorizationTv;
        
    }
}
