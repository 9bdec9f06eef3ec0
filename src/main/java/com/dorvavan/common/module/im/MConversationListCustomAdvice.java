/*
 * Customizes the IM SDK's conversation list screen. It supplies a title bar reading "消息" whose
 * back arrow closes the host activity when DorvavanApp.APP_PLATFORM is 0 and is hidden otherwise.
 * It also keeps the network warning and the title visible and does nothing for the title progress
 * bar. The lifecycle hooks only call through to the parent.
 */
package com.dorvavan.common.module.im;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMConversationListUI;
import com.dorvavan.common.DorvavanApp;

import unnamed.AppResourceIds;

/**
 * IM 消息列表 
 */
public class MConversationListCustomAdvice extends IMConversationListUI {

	public MConversationListCustomAdvice(Pointcut pointcut) {
		super(pointcut);
	}

	@Override
	public View getCustomConversationListTitle(final Fragment fragment,
			Context context, LayoutInflater inflater) {
		// Inflating against a throwaway RelativeLayout without attaching lets the layout's root
		// parameters be resolved while the SDK adds the view itself.
		View titleView = inflater.inflate(AppResourceIds.Layout.v_im_title_layout,
				new RelativeLayout(context), false);
		TextView titleTv = (TextView) titleView.findViewById(AppResourceIds.Id.title_tv);
		titleTv.setText("消息");
		// With any non-zero platform the back arrow is removed, so no click listener is set.
		if(DorvavanApp.APP_PLATFORM!=0){
			titleView.findViewById(AppResourceIds.Id.back_iv).setVisibility(View.GONE);
		}else{
			titleView.findViewById(AppResourceIds.Id.back_iv).setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					fragment.getActivity().finish();
					
				}
			});
		}
		return titleView;
	}

	/**
	 * Left empty, so no progress indicator appears in the custom title.
	 */
	@Override
	public void setCustomTitleProgressBar(Fragment fragment, View titleView,
			boolean inProgress) {
	}

	@Override
	public boolean needHideNullNetWarn(Fragment fragment) {
		//返回true代表隐藏网络断开提示栏
		return false;
	}

  @Override
  public boolean needHideTitleView(Fragment fragment) {
    return false;
  }

  @Override
  public void onResume(Fragment fragment) {
    super.onResume(fragment);
  }

  @Override
  public void onActivityCreated(Bundle bundle, Fragment fragment) {
    super.onActivityCreated(bundle, fragment);

  }

  @Override
  public void onDestroy(Fragment fragment) {
    super.onDestroy(fragment);
  }
}
