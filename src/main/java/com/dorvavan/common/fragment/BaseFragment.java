/*
 * Base fragment holding a page counter, a root view field and a loading-dialog helper for
 * subclasses. Each onResume/onPause pair reports the concrete class name to CacheCleaner. Each
 * onStart/onStop pair is forwarded to the ImageLoader bound to this fragment.
 */
package com.dorvavan.common.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import unnamed.CacheCleaner;
import unnamed.ImageLoader;
import unnamed.LoadingDialogHelper;

public class BaseFragment extends Fragment {

	/**
	 * Pages count from 1, matching the first-page reset used by list screens.
	 */
	protected int pageNumber = 1;
	protected View root;
	protected LoadingDialogHelper loading;
	public BaseFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here rather than in the constructor, so loading is null before onCreate and
		// after onDestroy.
		this.loading = new LoadingDialogHelper();
	}

	// 跟 onPause();对应
	@Override
	public void onResume() {
		super.onResume();
		CacheCleaner.onPageStart(this.getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		CacheCleaner.onPageEnd(this.getClass().getName());
	}

	@Override
	public void onStart() {
		super.onStart();
		ImageLoader.forFragment(this).onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		ImageLoader.forFragment(this).onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(loading!=null){
			if(loading!=null)
				loading.dismissLoading();
		}
		// Cleared after dismissal so later callbacks that check for null skip it.
		loading = null;
	}

	/**
	 * Empty hook; true asks subclasses to reload from the first page.
	 */
	protected void loadData(boolean isUpdateListView){}
}
