/*
 * Shows a swipeable gallery of the images passed in the launching intent, with a caption and an
 * "n/total" counter that follow the current page, plus a pop-up menu for commenting on the item
 * and saving the current image. init reads every intent extra, binds the views, fills the
 * ViewPager adapter with the image list and registers this activity as the click listener for each
 * id in ids. onClick then dispatches by view id behind ClickGuard. Saving runs on a background
 * thread that fetches the image file through ImageLoader and copies it into FileCache.
 */
package com.dorvavan.common.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvavan.common.adpter.ImageBrowserAdapter;
import com.dorvavan.common.module.activity.comment.CommentActivity;
import com.dorvavan.common.vo.ImageBean;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import unnamed.AppResourceIds;
import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.FileCache;
import unnamed.ImageLoader;

public class UeNewsPhotoActivity extends UeGPBaseActivity implements
		View.OnClickListener {
	/**
	 * Each id here must exist in the layout, because init calls setOnClickListener on every
	 * findViewById result without a null check.
	 */
	protected int[] ids = {  
			AppResourceIds.Id.news_photo_share_btn,
			AppResourceIds.Id.back_iv, AppResourceIds.Id.right_iv,
			AppResourceIds.Id.news_photo_more_parent_rl, AppResourceIds.Id.news_photo_comment_btn,
			AppResourceIds.Id.news_photo_download_btn };
	protected View moreParent;
	protected Button comment_btn;
	protected Button share_btn;
	protected int itemCode;
	protected int clinicId;
	protected int doctorId;
	protected ArrayList<ImageBean> mList;
	protected TextView photoTitleTv;
	protected TextView photoDescTv;
	protected TextView titleTv;
	protected boolean rightHide;

	protected ViewPager mViewPager;
	protected ImageBrowserAdapter mAdapter;

	protected String url = "";
	protected int creator = 0;
	protected int rt = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResourceIds.Layout.act_news_photo);
		init();
	}

	protected void init() {
		Intent it = getIntent();
		itemCode = it.getIntExtra("itemCode", -1);
		String title = it.getStringExtra("title");
		mList = it.getParcelableArrayListExtra("imglist");
		clinicId = it.getIntExtra("clinicId", 0);
		doctorId = it.getIntExtra("doctorId", 0);
		int index = it.getIntExtra("index", 0);
		rt = it.getIntExtra("rt", 0);
		creator = it.getIntExtra("creator", 0);
		url = it.getStringExtra("http_url");
		rightHide = it.getBooleanExtra("rightHide", false);
		titleTv = (TextView) findViewById(AppResourceIds.Id.title_tv);
		photoTitleTv = (TextView) findViewById(AppResourceIds.Id.news_photo_title_tv);
		photoTitleTv.setText(title);
		photoDescTv = (TextView) findViewById(AppResourceIds.Id.news_photo_desc_tv);
		photoDescTv.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Only the first image's description is shown up front; later pages replace it from
		// onPageSelected.
		if (mList != null && mList.size() > 0) {
			photoDescTv.setText(mList.get(0).getDesc());
		}
		findViewById(AppResourceIds.Id.right_iv).setVisibility(rightHide ? View.GONE : View.VISIBLE);
		moreParent = findViewById(AppResourceIds.Id.news_photo_more_parent_rl);
		comment_btn = (Button) findViewById(AppResourceIds.Id.news_photo_comment_btn);
		int count = it.getIntExtra("count", 0);
		comment_btn.setText("评论(" + count + ")");
		share_btn = (Button) findViewById(AppResourceIds.Id.news_photo_share_btn);
		mViewPager = (ViewPager) findViewById(AppResourceIds.Id.news_photo_content_cvp); 
		mAdapter = new ImageBrowserAdapter(UeNewsPhotoActivity.this, this);
		mViewPager.setAdapter(mAdapter);
		mAdapter.setList(mList);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// The counter is built from the adapter's count, so selecting page index 2 of 5
				// images shows "3/5".
				photoDescTv.setText(mList.get(mViewPager.getCurrentItem())
						.getDesc());
				titleTv.setText((mViewPager.getCurrentItem() + 1) + "/"
						+ mAdapter.getCount());
			}
		});

		// The start page comes from the "index" extra and defaults to 0.
		mViewPager.setCurrentItem(index);
		for (int i = 0; i < ids.length; i++) {
			View view = findViewById(ids[i]);
			view.setOnClickListener(this);
		}
		// Runs after setCurrentItem so the counter reflects the starting page, for example index 2
		// with 5 images gives "3/5". It does nothing when no image list was passed.
		initTitle();
	}

	protected void initTitle() {
		if (titleTv != null && mList != null) {
			titleTv.setText(mViewPager.getCurrentItem() + 1 + "/"
					+ mList.size());
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks that ClickGuard rejects are dropped entirely, including back and menu taps.
		if (ClickGuard.isClickAllowed()) {
			int id = v.getId();
			if (id == AppResourceIds.Id.back_iv) {
				finish();
			} else if (id == AppResourceIds.Id.right_iv) {
				// isShown is used as the current state, so each tap on right_iv flips the menu
				// between shown and gone.
				moreParent
						.setVisibility(moreParent.isShown() ? View.GONE : View.VISIBLE);
			} else if (id == AppResourceIds.Id.news_photo_more_parent_rl) {
				moreParent.setVisibility(View.GONE);
			} else if (id == AppResourceIds.Id.news_photo_comment_btn) {
				moreParent.setVisibility(View.GONE);
				Intent it = new Intent(UeNewsPhotoActivity.this,
						CommentActivity.class);
				// The comment screen receives itemCode as refId, which is -1 when the launching
				// intent had no "itemCode" extra.
				it.putExtra("refId", itemCode);
				it.putExtra("type", 0);
				startActivity(it);
			} else if (id == AppResourceIds.Id.news_photo_share_btn) {
				moreParent.setVisibility(View.GONE);
			} else if (id == AppResourceIds.Id.news_photo_download_btn) {
				moreParent.setVisibility(View.GONE);
				
				// The URL is read on the UI thread before the worker starts, so the saved image is
				// the page that was current at the moment of the tap.
				final String imageUrl = mAdapter.getImageBean(
						mViewPager.getCurrentItem()).getUrl(); 
				// download the original image off the UI thread and save a copy
				new Thread() {
					@Override
					public void run() {
						try {
							// get() blocks until the download finishes, which is why this runs on
							// a separate thread.
							File file = ImageLoader.with(UeNewsPhotoActivity.this)
									.load(imageUrl)
									.downloadOnly(Integer.MIN_VALUE,
											Integer.MIN_VALUE).get();
							if (file != null && file.exists()) {
								// The saved name is the text after the last slash, so
								// "a/b/pic.jpg" becomes "pic.jpg". A URL without any slash gives
								// lastIndexOf -1 and keeps the whole string.
								String name = imageUrl.substring(imageUrl
										.lastIndexOf("/") + 1);
								FileInputStream fis = new FileInputStream(file);
								File target = FileCache.saveStream(name,
										fis); 
								fis.close();
								if (target.exists()) {
									AppUtils.showToast("保存成功");
								} else {
									AppUtils.showToast("保存失败");
								}
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}

				}.start();
			}
		}
	}
}
