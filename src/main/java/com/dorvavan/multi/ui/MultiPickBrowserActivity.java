/*
 * Full-screen pager for browsing one album's images, where the user can switch each image in or
 * out of the current selection. onCreate reads the starting page and the album's image list from
 * the launching intent. onStart looks up the views, hands the list to a new pager adapter and
 * attaches the listeners. The selection is the static SelectedImages.paths set rather than an
 * activity field, so changes outlive this activity. The confirm button finishes with RESULT_OK and
 * back finishes without setting a result.
 */
package com.dorvavan.multi.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvavan.multi.adapter.MultiPickBrowserPGAdapter;
import com.dorvavan.multi.common.AlbumEntry;
import com.dorvavan.multi.common.ImageEntry;

import java.util.ArrayList;

import unnamed.PickConfig;
import unnamed.RequestManager;
import unnamed.AppResourceIds;
import unnamed.SelectedImages;

public class MultiPickBrowserActivity extends FragmentActivity {

	
	private ViewPager mViewPager;
	private MultiPickBrowserPGAdapter mAdapter;
	
	private TextView titleTv;
	private TextView rightTv;
	private ImageView imageCheck;
	
	private ArrayList<ImageEntry> imageList;
	/**
	 * Zero-based index of the image to open on, taken from the "page" extra, which defaults to 0.
	 */
	private int page;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResourceIds.Layout.multi_pick_browser);
		page = getIntent().getIntExtra("page", 0);
		// Without an "AlbumEntry" extra the pager gets an empty list.
		if(getIntent().hasExtra("AlbumEntry")){
			AlbumEntry entry = (AlbumEntry) getIntent().getSerializableExtra("AlbumEntry");
			imageList = entry.imageList;
		}else {
			imageList = new ArrayList<ImageEntry>();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		RequestManager.get(this).onStop();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Views, adapter and listeners are set up here rather than in onCreate, so this block runs
		// again each time the activity becomes visible.
		RequestManager.get(this).onStart();
		titleTv = (TextView) findViewById(AppResourceIds.Id.title_tv);
		rightTv = (TextView) findViewById(AppResourceIds.Id.title_right);
		imageCheck = (ImageView)findViewById(AppResourceIds.Id.image_check);
		
		rightTv.setVisibility(View.VISIBLE);
		// With 2 paths selected and MAX_COUNT 9, the counter reads "(2/9)" followed by the fixed
		// label.
		rightTv.setText("("+SelectedImages.paths.size()+"/"+PickConfig.MAX_COUNT+")\u786e\u5b9a");
		
		
		mViewPager = (ViewPager) findViewById(AppResourceIds.Id.multi_pick_content_cvp);
		mAdapter = new MultiPickBrowserPGAdapter(MultiPickBrowserActivity.this);
		mViewPager.setAdapter(mAdapter);
		
		// The title is one-based, so page 0 of a 12-image album shows "1/12".
		titleTv.setText((page + 1) + "/" + imageList.size());
		initChoose(page);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				// Runs on every scroll-state change and reads the current item at that moment, so
				// the title and check icon follow the page the pager settles on.
				int showIndex = mViewPager.getCurrentItem();
				titleTv.setText((showIndex+1)+"/"+mAdapter.getCount());
				initChoose(showIndex);
			}
		});
		
		imageCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeSelection(v,mViewPager.getCurrentItem());
			}
		});
		rightTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		findViewById(AppResourceIds.Id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The list is given to the adapter before setCurrentItem, so the pager already has items
		// when it jumps to the starting page.
		mAdapter.setList(imageList);
		mAdapter.notifyDataSetChanged();
		mViewPager.setCurrentItem(page);
		
	}
	
	/**
	 * Sets the check icon from whether this image's path is in the shared selection; the parameter
	 * shadows the page field.
	 */
	private void initChoose(int page){
		ImageEntry entry = imageList.get(page);
		if(SelectedImages.paths.contains(entry.getImagePath())){
			imageCheck.setImageResource(AppResourceIds.Drawable.btn_check_on);
		}else{
			imageCheck.setImageResource(AppResourceIds.Drawable.btn_check_off);
		}
	}
	
	/**
	 * Switches the image at position in or out of the shared set by its path, and expects button
	 * to be an ImageView. A removal always succeeds. An addition succeeds only when MAX_COUNT is
	 * zero or less, meaning no limit, or when fewer than MAX_COUNT paths are selected. With
	 * MAX_COUNT 9 and 9 paths selected, nothing is added and the counter is not rewritten.
	 */
	public void changeSelection(View button, int position) {
		ImageEntry entry = imageList.get(position);
		if(SelectedImages.paths.contains(entry.getImagePath())){
			SelectedImages.paths.remove(entry.getImagePath());
			((ImageView)button).setImageResource(AppResourceIds.Drawable.btn_check_off);
		}else{
			// selection limit reached: show the hint (if any) and keep the selection unchanged
			if(PickConfig.MAX_COUNT > 0 && SelectedImages.paths.size() >= PickConfig.MAX_COUNT){
				// MAX_HINT is used as a format string, with the limit passed as its only argument.
				if(!TextUtils.isEmpty(PickConfig.MAX_HINT)){
					PickConfig.showHint(
							MultiPickBrowserActivity.this, 
							String.format(
									PickConfig.MAX_HINT,
									String.valueOf(PickConfig.MAX_COUNT)));
				}
				return;
			}
			SelectedImages.paths.add(entry.getImagePath());
			((ImageView)button).setImageResource(AppResourceIds.Drawable.btn_check_on);
		}
		// Reached after both an addition and a removal, so the counter always matches the set
		// size.
		rightTv.setText("("+SelectedImages.paths.size()+"/"+PickConfig.MAX_COUNT+")\u786e\u5b9a");
	}
	
	@Override
	protected void onDestroy() {
		RequestManager.get((Context) this).onDestroy();
		super.onDestroy();
	}

}
