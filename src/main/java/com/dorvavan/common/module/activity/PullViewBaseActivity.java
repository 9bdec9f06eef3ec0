/*
 * Template for list screens with pull-to-refresh. onCreate sets the layout from getViewResource
 * and finds the pull view by getPullViewId. It then turns on pull-down only and calls initDone.
 * Pull-down calls loadData(true) and pull-up calls loadData(false). Subclasses call
 * onRefreshComplete when a request ends to reset the indicators.
 */
package com.dorvavan.common.module.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvavan.common.widget.refresh.PullToRefreshBase;
import com.dorvavan.common.widget.refresh.PullToRefreshListView;

public abstract class PullViewBaseActivity extends UeGPBaseActivity{

	/**
	 * Subclasses advance this per loaded page and reset it to 1 on reload.
	 */
	protected int pageNumber = 1;
	protected PullToRefreshListView mPullToRefreshListView;
	protected ListView mListView;
	protected TextView empty = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getViewResource());
		init();
	}

	private void init() {

		this.mPullToRefreshListView = (PullToRefreshListView) this.findViewById(getPullViewId());
		// 不实现滚动自动加载
		mPullToRefreshListView.setScrollLoadEnabled(false);
		mPullToRefreshListView.setPullLoadEnabled(false);
		mPullToRefreshListView.setPullRefreshEnabled(true);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}
		});

		mListView = this.mPullToRefreshListView.getRefreshableView();
		mListView.setFooterDividersEnabled(false);
		mListView.setHeaderDividersEnabled(false);
		// A cache color hint of 0 and a transparent selector keep rows from flashing a background
		// while scrolling or pressed.
		mListView.setCacheColorHint(0);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Runs last, so subclasses can use mListView and the pull view in initDone.
		initDone();
	}



	@Override
	protected void loadData(boolean isUpdateListView) {
	}


	protected abstract int getPullViewId();
	protected abstract int getViewResource();

	protected abstract void initDone();






	/**
	 * Ends both the pull-down and the pull-up states, since the caller may not know which one
	 * started the request.
	 */
	public void onRefreshComplete() {
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
	}
}
