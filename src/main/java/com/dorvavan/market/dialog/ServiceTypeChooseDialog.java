/*
 * Shows a list of JSON items on a wheel inside a panel that slides up from the bottom, and lets
 * the caller read the wheel position. onCreate builds the animations before the layout so that
 * init can start the show animation at once. onStart fills the wheel and restores index each time
 * the dialog starts. Tapping the background or pressing back plays the slide-down animation and
 * dismisses only when it ends.
 */
package com.dorvavan.market.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvavan.market.R;

import java.util.List;

import org.json.JSONObject;

import dorvavan.wheel.widget.WheelView;

import unnamed.JsonItemAdapter;

public class ServiceTypeChooseDialog extends Dialog implements View.OnClickListener {
	
	WheelView mViewProvince;
	TextView ok_tv;
	RelativeLayout main_rl, root_rl;

	Context context;
	Animation animShow, animHide;
	
	List<JSONObject> mapList;
	/**
	 * Starting wheel position. Values below 0 leave the wheel's own default; getCurrentItem
	 * overwrites it.
	 */
	int index;

	public ServiceTypeChooseDialog(Context context, int themeResId,List<JSONObject> mapList,int index) {
		super(context, themeResId);
		this.context=context;
		this.mapList=mapList;
		this.index=index;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAnim();
		setContentView(R.layout.dialog_service_type);
		init();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// A null or empty list leaves the wheel without an adapter and index unused.
		if(mapList!=null && mapList.size()>0){
			mViewProvince.setViewAdapter(new JsonItemAdapter(getContext(), mapList));
			if(index>-1){
				mViewProvince.setCurrentItem(index);
			}
		}
		
	}
	
	/**
	 * 获取当前项
	 * @return
	 */
	public int getCurrentItem(){
		// With items present, reads the wheel position and stores it in index; otherwise returns
		// -1 and leaves index unchanged.
		if(mapList!=null && mapList.size()>0)
			index=mViewProvince.getCurrentItem();
		else
			return -1;
		return index;
	}

	protected void init() {
		mViewProvince = (WheelView) findViewById(R.id.id_province);
		ok_tv = (TextView) findViewById(R.id.ok_tv);
		ok_tv.setOnClickListener(this);
		main_rl = (RelativeLayout) findViewById(R.id.main_rl);
		main_rl.clearAnimation();
		main_rl.startAnimation(animShow);
		root_rl = (RelativeLayout) findViewById(R.id.root_rl);
		root_rl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.root_rl) {
			finishActivity();
		}
	}

	/**
	 * Always returns true. The dismiss waits for animHide to end, so the panel is seen sliding
	 * away first.
	 */
	public boolean finishActivity() {
		animHide.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				root_rl.setVisibility(View.GONE);
				dismiss();
			}
		});
		main_rl.clearAnimation();
		main_rl.startAnimation(animHide);
		return true;
	}

	/**
	 * 初始化动画
	 */
	private void initAnim() {
		// Slides the panel from one panel-height below its place (Y from 1, relative to self) to
		// its laid-out position in 300 ms.
		animShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
				Animation.RELATIVE_TO_SELF, 0);
		animShow.setDuration(300);

		// The reverse movement: from the laid-out position down by the panel's own height.
		animHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1);
		animHide.setDuration(300);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the down action of back is handled. Returning true skips the default cancel so the
		// slide-down can play before dismissing.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
